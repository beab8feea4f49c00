/*
 * Lists the apps stored as SelectedApps records, and each row opens the boost screen. A tap sends
 * a smaller copy of the app's icon and its package name to AnimatedActivity, with a shared-element
 * transition on the icon, then finishes the host activity. A long press removes the row, but only
 * when it is the last one. removeAt moves the app's SelectedApps rows back into AllApps storage
 * through Sugar ORM, then updates the list and the adapter. Icons are kept as Base64 strings
 * throughout and are decoded each time a row is bound.
 */
package com.zenrodor.gameacceleratorpro.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarRecord;
import com.zenrodor.gameacceleratorpro.R;
import com.zenrodor.gameacceleratorpro.activities.AnimatedActivity;
import com.zenrodor.gameacceleratorpro.model.AllApps;
import com.zenrodor.gameacceleratorpro.model.SelectedApps;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {

    public Activity mActivity;
    /**
     * May be null, which getItemCount treats as an empty list; removeAt also changes this list in
     * place.
     */
    public List<SelectedApps> mSelectedApps;

    public PackageAdapter(Activity activity, List<SelectedApps> mSelectedApps) {
        this.mActivity = activity;
        this.mSelectedApps = mSelectedApps;
    }

    /**
     * Shrinks a Base64 icon to 30% of each side and returns it re-encoded as Base64 PNG. For
     * example, a 192x192 icon becomes 57x57, because (int)(192*0.3) cuts 57.6 down to 57. This
     * keeps the string put in the Intent extra smaller than the stored one.
     */
    public String compressImage(String image){
        byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        int nh = (int) ( decodedByte.getHeight() * (0.3) );
        int nw = (int) ( decodedByte.getWidth() * (0.3 ));
        Bitmap scaled = Bitmap.createScaledBitmap(decodedByte, nw, nh, true);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        scaled.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public int getItemCount() {
        return mSelectedApps == null ? 0 : mSelectedApps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mTitle.setText(mSelectedApps.get(position).getName());
        holder.mImage.setImageBitmap(stringToBitMap(mSelectedApps.get(position).getImage()));

        // The icon view is passed as the shared element, so the transition carries it into the
        // next screen, matched by its transition name.
        final View sharedView = holder.mImage;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips taps whose bound position is no longer inside the list, e.g. position 3
                // after the list has shrunk to three items.
                if(position <= mSelectedApps.size()-1){
                    Intent mIntent = new Intent(mActivity, AnimatedActivity.class);
                    mIntent.putExtra("IMAGE", compressImage(mSelectedApps.get(position).getImage()));
                    mIntent.putExtra("PACKAGE", mSelectedApps.get(position).getPackagename());
                    // The target starts in a fresh task, and any existing task is cleared.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, sharedView, ViewCompat.getTransitionName(sharedView));
                    mActivity.startActivity(mIntent, options.toBundle());
                    mActivity.finish();
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the last row can be removed; with five rows, only position 4 passes this
                // check.
                if(position == mSelectedApps.size()-1){
                    removeAt(position);
                }else {
                    Toast.makeText(mActivity,"Apps can only be removed from end",Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so no tap follows it.
                return true;
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_layout,parent,false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView mImage, mClose;
        public TextView mTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mImage = itemView.findViewById(R.id.image);
            mTitle = itemView.findViewById(R.id.name);
            mClose = itemView.findViewById(R.id.close);
        }
    }

    public void removeAt(int position) {
        // Every SelectedApps row with this package name is moved, so all duplicates of the same
        // package go back to AllApps in one removal.
        List<SelectedApps> sameApps = SugarRecord.find(SelectedApps.class, "packagename = ?", mSelectedApps.get(position).getPackagename());
        for(SelectedApps selectedApp : sameApps){
            AllApps allApp = new AllApps(
                    selectedApp.getName(),
                    selectedApp.getPackagename(),
                    selectedApp.getFirstinstalldate(),
                    selectedApp.getImage());
            // The copy is saved before the original is deleted, so an error between the two steps
            // leaves the app in both tables, not in neither.
            allApp.save();
            selectedApp.delete();
        }

        // Reads the name before remove(position) below, because removing shifts the list.
        Toast.makeText(mActivity, "Removed: " + mSelectedApps.get(position).getName(), Toast.LENGTH_SHORT).show();
        mSelectedApps.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from position onward so their click handlers use their current
        // positions.
        notifyItemRangeChanged(position, mSelectedApps.size());
    }

    public Bitmap stringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
