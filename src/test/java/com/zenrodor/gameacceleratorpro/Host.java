/*
 * Keeps a back stack of Entry records and, after every action, drains what the app asked
 * Robolectric's shadows to start, stop or finish, turning each request into controller calls. Time
 * on the main looper advances a millisecond at a time, so posted work and choreographer frames run
 * when due. await also sleeps in real time so background threads keep pace. Lookups go by resource
 * id name, or by quoted text, within a showing dialog or else the top screen. The device methods
 * put shadow state in place (packages, memory, storage, battery, overlay permission) and take
 * effect for whatever the app reads afterwards.
 */
package com.zenrodor.gameacceleratorpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Android's part for the app under Robolectric: starts it as the launcher does, runs the
 * activities and services that it starts, hands results back, and takes a user's or a device's
 * actions. After each action it prints the screen and writes a PNG of it under target/screens/.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stack runs bottom first, so its last entry is the top. An entry with no controller is an
     * intent that left the app.
     */
    public final List<Entry> stack = new ArrayList<>();
    /**
     * Running services by class name. A repeated start reuses the controller, and a stop removes
     * the entry.
     */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * FRAME is both the choreographer's frame delay and the step settle runs the clock by while
     * follow keeps finding changes.
     */
    private static final Duration FRAME = Duration.ofMillis(16);
    /**
     * ACTION_MS is the time one user action takes: settle runs this much first, and press adds it
     * to the long-press timeout.
     */
    private static final long ACTION_MS = 100;
    private final PrintStream out;
    /**
     * shots numbers the PNG files, starting from 001.
     */
    private int shots;
    /**
     * lastToast lets print report each new toast once.
     */
    private Toast lastToast;

    /** An activity of the app, or an intent that went outside the app. */
    public static class Entry {
        /**
         * Null for an intent outside the app.
         */
        ActivityController<? extends Activity> controller;
        Intent intent;
        /**
         * The activity that asked for a result. Together with requestCode, it decides whether
         * finish hands a result down.
         */
        Activity source;
        /**
         * -1 when no result is wanted, as for a launch.
         */
        int requestCode;
        /**
         * True once the controller has been stopped, so it is neither paused nor stopped twice,
         * and finish knows to restart it.
         */
        boolean stopped;

        public Activity activity() {
            return controller == null ? null : controller.get();
        }
    }

    public Host(PrintStream out) {
        this.out = out;
        // Frames come at their times as the clock goes on, rather than moving the clock on.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);
        // Android knows the app's own icon from its manifest, as it knows every installed app's.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getDrawable(app.getApplicationInfo().icon));
    }

    // ---- the launcher and the activity manager

    /** Starts an entry screen of the app as the launcher does, by its class's simple name. */
    public void launch(String simpleName) throws Exception {
        // The intent carries MAIN and LAUNCHER as a launcher's would, with the class found in the
        // app's package info.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, component(PackageManager.GET_ACTIVITIES, simpleName));
        // With no source and request code -1, this entry hands back no result.
        start(intent, null, -1);
        settle();
    }

    /** The class name of the app's activity (GET_ACTIVITIES) or receiver (GET_RECEIVERS). */
    private String component(int kind, String simpleName) throws Exception {
        // MATCH_DISABLED_COMPONENTS lets a disabled receiver be found, so broadcast can report it
        // instead of throwing here.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                kind | PackageManager.MATCH_DISABLED_COMPONENTS);
        for (ActivityInfo component : kind == PackageManager.GET_ACTIVITIES ? info.activities : info.receivers) {
            // Matching on a dot before the simple name keeps SplashActivity from matching a class
            // such as OtherSplashActivity.
            if (component.name.endsWith("." + simpleName)) return component.name;
        }
        throw new IllegalArgumentException("no component " + simpleName);
    }

    public Activity top() {
        // Null both when the stack is empty and when the top entry is outside the app.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity source, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        // An intent without a component, or one naming another package, counts as outside the app
        // and is only recorded.
        boolean inApp = component != null && component.getPackageName().equals(app.getPackageName());
        // CLEAR_TASK finishes every entry, without handing results down or resuming anything,
        // before the new one goes on.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) finish(stack.get(stack.size() - 1), false);
        } else if (inApp && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP finds the lowest entry of the same class and finishes it together with
            // everything above it, so the new instance takes its place.
            for (int i = 0; i < stack.size(); i++) {
                Activity a = stack.get(i).activity();
                if (a != null && a.getClass().getName().equals(component.getClassName())) {
                    while (stack.size() > i) finish(stack.get(stack.size() - 1), false);
                    break;
                }
            }
        }
        Entry covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        Entry entry = new Entry();
        entry.intent = intent;
        entry.source = source;
        entry.requestCode = requestCode;
        // The covered activity is paused before the new one is built and stopped after it shows,
        // in Android's order for starting one activity over another.
        if (covered != null && covered.controller != null && !covered.stopped) covered.controller.pause();
        if (inApp) {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(component.getClassName());
            // setup runs create, start, postCreate, resume and visible, so the new screen is fully
            // up before the covered one stops.
            entry.controller = Robolectric.buildActivity(type, intent).setup();
        } else {
            out.println("outside the app: " + intent);
        }
        stack.add(entry);
        if (covered != null && covered.controller != null && !covered.stopped) {
            covered.controller.stop();
            covered.stopped = true;
        }
    }

    /** Destroys an entry and, when it was on top, hands its result down and shows the one below. */
    private void finish(Entry entry, boolean showBelow) {
        // Whether the entry was on top is taken before removal, since the index no longer tells
        // afterwards.
        boolean wasTop = stack.indexOf(entry) == stack.size() - 1;
        stack.remove(entry);
        Activity activity = entry.activity();
        if (entry.controller != null) {
            // An entry already stopped is only destroyed; any other entry is paused and stopped
            // first.
            if (!entry.stopped) entry.controller.pause().stop();
            entry.controller.destroy();
        }
        // Only finishing the top entry with showBelow set hands a result down and brings the one
        // below back. The CLEAR_TASK and CLEAR_TOP paths pass false.
        if (!wasTop || !showBelow || stack.isEmpty()) return;
        Entry below = stack.get(stack.size() - 1);
        // A result goes back only to the activity that asked for it, only when that activity is
        // now on top, and only for a non-negative request code.
        if (entry.source != null && entry.source == below.activity() && entry.requestCode >= 0) {
            // outside the app, Android hands back no result: RESULT_CANCELED
            int code = activity == null ? Activity.RESULT_CANCELED : shadowOf(activity).getResultCode();
            Intent data = activity == null ? null : shadowOf(activity).getResultIntent();
            // receiveResult has the activity below handle the result as it would on returning to
            // it.
            shadowOf(below.activity()).receiveResult(entry.intent, code, data);
        }
        // An entry below that was stopped comes back through restart and then resume, mirroring
        // its earlier stop.
        if (below.controller != null && below.stopped) {
            below.stopped = false;
            below.controller.restart().resume();
        }
    }

    /** Lets the time of a user's action pass and follows what the app started or finished. */
    public void settle() throws Exception {
        // The action's time passes first. Then follow repeats, a frame at a time, while each pass
        // may have started or finished more.
        run(ACTION_MS);
        while (follow()) run(FRAME.toMillis());
    }

    /** The main looper's clock goes on ms, a millisecond at a time, running what falls due. */
    private static void run(long ms) {
        // Stepping in single milliseconds makes posted work run at its due time: with run(100), a
        // task posted for 50 ms runs at 50, not at the end.
        for (long i = 0; i < ms; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            // idleFor moves the clock and runs what fell due, and idle then runs what those tasks
            // posted for the same moment.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean follow() throws Exception {
        boolean followed = false;
        // The loop repeats until a pass changes nothing, and followed records whether any pass
        // did.
        for (boolean changed = true; changed; followed |= changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            ShadowActivity.IntentForResult started;
            // Each activity the app asked for goes on top, with the current top as its source and
            // the request code it gave.
            while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
                start(started.intent, top(), started.requestCode);
                changed = true;
            }
            Intent service;
            // Each started service is handed to startService, which creates it if needed and
            // delivers the intent.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            // A stopped service is destroyed and forgotten. A stop for one that never ran still
            // counts as a change.
            while ((service = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller =
                        services.remove(service.getComponent().getClassName());
                if (controller != null) controller.destroy();
                changed = true;
            }
            // Iterating over a copy lets finish remove entries while the loop goes on.
            for (Entry entry : new ArrayList<>(stack)) {
                // An activity that called finish is destroyed here, and its result is handed to
                // the one below.
                if (entry.activity() != null && entry.activity().isFinishing()) {
                    finish(entry, true);
                    changed = true;
                }
            }
        }
        return followed;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        // A new service gets onCreate once. Every start, first or later, runs onStartCommand with
        // the intent, flags 0 and start id 1.
        if (controller == null) {
            controller = Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    // ---- the user

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts; after dismissal this gives null, and lookups
        // fall back to the screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        // A showing dialog takes every lookup, as it sits in front of the screen.
        if (dialog != null) return dialog.getWindow().getDecorView();
        if (top() == null) throw new IllegalStateException("no screen of the app shows");
        return top().getWindow().getDecorView();
    }

    /** The shown view with that id name, or showing that text or description (in quotes). */
    public View find(String target) {
        View found = find(root(), target);
        if (found == null) throw new IllegalArgumentException("nothing shows " + target);
        return found;
    }

    private View find(View view, String target) {
        // A hidden view is skipped together with everything under it.
        if (!view.isShown()) return null;
        if (target.startsWith("\"")) {
            // A quoted target matches, ignoring case, either a TextView's text or the view's
            // content description; for example, "Navigate up" in quotes finds the toolbar's up
            // button.
            String text = target.substring(1, target.length() - 1);
            if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)
                    || text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) {
                return view;
            }
        } else if (view.getId() > 0 && idName(view).equals(target)) {
            return view;
        }
        // The search is depth first, so the first match in child order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        // The climb reaches the nearest ancestor that takes clicks, so a tap on a label reaches
        // its row or button; it stops at the root if none does.
        while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    public void tap(String target) throws Exception {
        clickable(find(target)).performClick();
        settle();
    }

    public void longTap(String target) throws Exception {
        press(clickable(find(target)));
        settle();
    }

    /** A finger held on the view past the long-press time, then lifted, as a user long presses. */
    private static void press(View view) {
        // Down and up share the down time as the gesture's start time.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock runs past the long-press timeout by ACTION_MS, so the long-press check posted
        // on down fires before the finger lifts.
        run(ViewConfiguration.getLongPressTimeout() + ACTION_MS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    public void type(String target, String text) throws Exception {
        ((TextView) find(target)).setText(text);
        settle();
    }

    /** Row N of a list, grid or spinner: a spinner selects it, a list row is tapped. */
    public void item(String target, int n, boolean longPress) throws Exception {
        View list = find(target);
        // setSelection fires the spinner's listener when settle runs the looper.
        if (list instanceof Spinner) {
            ((Spinner) list).setSelection(n);
        } else if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            // An AdapterView's children are only the rows on screen, so n is made relative to the
            // first visible position.
            View row = adapterView.getChildAt(n - adapterView.getFirstVisiblePosition());
            if (longPress) press(row);
            else adapterView.performItemClick(row, n, adapterView.getItemIdAtPosition(n));
        } else {
            RecyclerView recycler = (RecyclerView) list;
            // The recycler scrolls and settles first, so the row at n is laid out and has a view
            // holder.
            recycler.scrollToPosition(n);
            settle();
            View row = recycler.findViewHolderForAdapterPosition(n).itemView;
            if (longPress) {
                press(row);
            } else {
                // When the click listener is on an inner view rather than the row, the tap goes
                // there.
                View listening = listening(row);
                (listening == null ? row : listening).performClick();
            }
        }
        settle();
    }

    /** The row itself when it listens for taps, else the first part of it that does. */
    private static View listening(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = listening(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public void back() throws Exception {
        Dialog dialog = dialog();
        if (dialog != null) {
            // A showing dialog takes back first.
            dialog.onBackPressed();
        } else if (!stack.isEmpty() && top() == null) {
            finish(stack.get(stack.size() - 1), true);
        } else if (top() != null) {
            // Both down and up are sent, since an activity acts on back when the key is released.
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** The main looper's clock goes on ms, while background threads get the same real time. */
    public void await(long ms) throws Exception {
        // Work proceeds in 10 ms slices: real sleep, the same main-looper time, then follow. For
        // example, await(25) runs slices of 10, 10 and 5 ms.
        for (long done = 0; done < ms; done += 10) {
            Thread.sleep(10);
            run(Math.min(10, ms - done));
            follow();
        }
    }

    // ---- the device

    public void install(String packageName, CharSequence label, String date) throws Exception {
        install(packageName, label, date, 0);
    }

    /** An app with a launcher activity and an icon; date is MM-dd-yyyy; flags as ApplicationInfo's. */
    public void install(String packageName, CharSequence label, String date, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The date is given noon and parsed in the default time zone.
        info.firstInstallTime = new SimpleDateFormat("MM-dd-yyyy HH:mm").parse(date + " 12:00").getTime();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The launcher activity and its MAIN/LAUNCHER filter make the app appear in a query for
        // launchable activities.
        ComponentName main = launcher(packageName);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The hue is the package name's hash mod 360, so each app's icon keeps a fixed colour.
        icon.eraseColor(Color.HSVToColor(new float[] {Math.abs(packageName.hashCode()) % 360, 0.7f, 0.9f}));
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName,
                new BitmapDrawable(app.getResources(), icon));
    }

    /** The launcher activity that install gives an app. */
    private static ComponentName launcher(String packageName) {
        // Every installed app gets a launcher class named MainActivity in its own package.
        return new ComponentName(packageName, packageName + ".MainActivity");
    }

    public void uninstall(String packageName) {
        // The launcher activity is removed along with the package, so the app no longer resolves
        // as launchable.
        shadowOf(app.getPackageManager()).removeActivity(launcher(packageName));
        shadowOf(app.getPackageManager()).removePackage(packageName);
    }

    public void memory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        // availMem is what the app reads as free memory, and totalMem as the total.
        info.availMem = available;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    public void storage(int totalMb, int freeMb) {
        // Sizes are in blocks of ShadowStatFs.BLOCK_SIZE, and an MB here is 1,048,576 bytes; with
        // 4096-byte blocks, one MB would be 256 blocks.
        int blocksPerMb = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        // The free count is passed as both the free and the available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(),
                totalMb * blocksPerMb, freeMb * blocksPerMb, freeMb * blocksPerMb);
    }

    public void battery(int level, int temperatureTenths, int health, String technology) {
        // The level goes both to the battery property and into the sticky broadcast. A receiver
        // registered with null reads the broadcast at once.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        // Scale 100 makes the level a percentage, and the temperature is in tenths of a degree.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatureTenths)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, technology));
    }

    public void grantOverlay() {
        // The permission is held in shadow settings for the whole process, where
        // Settings.canDrawOverlays reads it.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** A broadcast to a receiver of the app; Android delivers none to a disabled receiver. */
    public void broadcast(String simpleName) throws Exception {
        ComponentName component = new ComponentName(app, component(PackageManager.GET_RECEIVERS, simpleName));
        // A disabled receiver is reported and skipped, as Android would not deliver to it.
        if (app.getPackageManager().getComponentEnabledSetting(component)
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            out.println("not delivered: " + simpleName + " is disabled");
        } else {
            ((BroadcastReceiver) Class.forName(component.getClassName()).getDeclaredConstructor().newInstance())
                    .onReceive(app, new Intent().setComponent(component));
        }
        settle();
    }

    public List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // Windows of either overlay type count, whichever one the API level chose. Other
            // windows added through the window manager are left out.
            int type = ((WindowManager.LayoutParams) view.getLayoutParams()).type;
            if (type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    || type == WindowManager.LayoutParams.TYPE_PHONE) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    // ---- what the screen shows

    public String idName(View view) {
        try {
            // A view whose id has no resource entry, such as a generated id, gives an empty name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The shown views in order, one line each: id, type, text, checked state, progress. */
    public List<String> describe(View view) {
        List<String> lines = new ArrayList<>();
        describe(view, lines);
        return lines;
    }

    private void describe(View view, List<String> lines) {
        if (!view.isShown()) return;
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof CompoundButton) line.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            // An indeterminate bar prints as spinning, and any other bar as progress over max.
            line.append(bar.isIndeterminate() ? " spinning" : " " + bar.getProgress() + "/" + bar.getMax());
        } else {
            try {
                // Views outside ProgressBar that have public getProgress and getMax methods are
                // described through reflection.
                Object progress = view.getClass().getMethod("getProgress").invoke(view);
                line.append(" ").append(progress).append("/").append(view.getClass().getMethod("getMax").invoke(view));
            } catch (ReflectiveOperationException ignored) {
                // not a progress view
            }
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) line.append(" (image)");
        // A line is kept for a view that has something to show, or for a leaf with an id, so bare
        // layouts are left out.
        if (line.length() > 0 || (view.getId() > 0 && !(view instanceof ViewGroup))) {
            String id = view.getId() > 0 ? "#" + idName(view) + " " : "";
            lines.add(id + view.getClass().getSimpleName() + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    /** Prints the action, the screen, the dialog, a new toast, the views and overlays; saves a PNG. */
    public void print(String action) throws IOException {
        out.println("> " + action);
        Entry entry = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (entry == null) {
            out.println("screen: none (the app is closed)");
            return;
        }
        if (entry.controller == null) {
            out.println("screen: outside the app: " + entry.intent);
            return;
        }
        Activity activity = entry.activity();
        out.println("screen: " + activity.getClass().getSimpleName());
        Dialog dialog = dialog();
        if (dialog != null) {
            out.println("dialog:");
            for (String line : describe(dialog.getWindow().getDecorView())) out.println("    " + line);
        }
        // Only a toast other than the last one reported is printed.
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String line : describe(activity.getWindow().getDecorView())) out.println("  " + line);
        for (View overlay : overlays()) {
            out.println("overlay: " + String.join(", ", describe(overlay)));
        }
        // Files are numbered per Host from 001.png upward, under target/screens in the working
        // directory.
        File file = new File("target/screens", String.format("%03d.png", ++shots));
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            screenshot(activity, dialog).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.println("png: " + file);
    }

    public Bitmap screenshot(Activity activity, Dialog dialog) {
        View decor = activity.getWindow().getDecorView();
        // Both sides are at least 1, since a decor not yet laid out measures zero and createBitmap
        // rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<View> layers = new ArrayList<>(overlays());
        if (dialog != null) {
            // The fill goes over the screen before the dialog is added as the top layer, so the
            // dialog draws above it.
            canvas.drawColor(0x99000000);
            layers.add(dialog.getWindow().getDecorView());
        }
        for (View layer : layers) {
            // A layer with no width has not been laid out, so it is measured at its natural size
            // and laid out at the origin.
            if (layer.getWidth() == 0) {
                layer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                layer.layout(0, 0, layer.getMeasuredWidth(), layer.getMeasuredHeight());
            }
            int gravity = ((WindowManager.LayoutParams) layer.getLayoutParams()).gravity;
            Rect place = new Rect();
            // Each layer is placed by its gravity within the bitmap, with no gravity taken as
            // centre. For example, a 48x48 layer on a 360x640 screen lands at 156,296.
            Gravity.apply(gravity == 0 ? Gravity.CENTER : gravity, layer.getWidth(), layer.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), place, View.LAYOUT_DIRECTION_LTR);
            // save and restore keep one layer's translation from shifting the next.
            canvas.save();
            canvas.translate(place.left, place.top);
            layer.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
