/*
 * Shows a list of app records in a RecyclerView, each row holding the app's name, its package
 * name, an icon decoded from a Base64 string, and a checkbox. onCreateViewHolder inflates
 * rv_item_app, and ViewHolder looks up the row's views once. onBindViewHolder then fills those
 * views from appList at the given position. A tap on a row's checkbox is passed to the listener
 * given through setOnItemClickListener, which may never be set.
 */
package com.zenrodor.gameacceleratorpro.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.CheckBox;
import com.zenrodor.gameacceleratorpro.R;
import com.zenrodor.gameacceleratorpro.model.AllApps;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {


    public Context context;
    public List<AllApps> appList;
    /**
     * Null until setOnItemClickListener is called; checkbox taps before then do nothing.
     */
    public OnItemClickListener listener;


    public AppsAdapter(Context context, List<AllApps> appList) {

        this.context = context;
        this.appList = appList;

    }

    /**
     * Decodes Base64 text into a Bitmap and returns null if the text is not valid Base64.
     * BitmapFactory also gives null when the bytes are not an image, so callers can get null
     * either way.
     */
    public Bitmap stringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final AllApps allApps = appList.get(position);

        holder.textView_App_Name.setText(allApps.getName());
        holder.textView_App_Package_Name.setText(allApps.getPackagename());
        // A null bitmap from a failed decode leaves the ImageView empty instead of failing the
        // bind.
        holder.imageView.setImageBitmap(stringToBitMap(allApps.getImage()));

        // The listener is read when the click happens, not when the row is bound, so a listener
        // set after rows are bound still gets their clicks.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(allApps, position, v, allApps.getId());
            }
        });

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_app, parent, false);
        return new AppsAdapter.ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public ImageView imageView;
        public TextView textView_App_Name;
        public TextView textView_App_Package_Name;
        public CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            imageView = view.findViewById(R.id.imageview);
            textView_App_Name = view.findViewById(R.id.Apk_Name);
            textView_App_Package_Name = view.findViewById(R.id.Apk_Package_Name);
            checkBox = view.findViewById(R.id.check_box);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(AllApps allApps, int position, View view, Long id);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
