package com.zenrodor.gameacceleratorpro;

import android.widget.TextView;

import com.zenrodor.gameacceleratorpro.activities.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app started in Robolectric through the start's Host, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * JUnit makes a new test object for each test, so each test starts with an empty stack and no
     * services.
     */
    protected final Host host = new Host(System.out);

    protected String text(String target) {
        return ((TextView) host.find(target)).getText().toString();
    }

    /** First launch, consent with the box ticked, the scan, the main screen. */
    protected void consent() throws Exception {
        host.launch("SplashActivity");
        host.tap("checkbox");
        host.tap("agree");
        // the scan runs on a background thread
        for (int i = 0; i < 100 && !(host.top() instanceof MainActivity); i++) host.await(100);
        host.settle();
    }
}
