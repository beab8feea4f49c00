/*
 * Sugar ORM record for a chosen app that can also be passed between components as a Parcelable. It
 * holds the same four strings as AllApps plus an int viewtype. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel is read back in the order it was
 * written.
 */
package com.zenrodor.gameacceleratorpro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class SelectedApps extends SugarRecord implements Parcelable {
    /**
     * Android uses CREATOR to rebuild single instances and arrays when unparcelling; newArray only
     * allocates slots that stay null.
     */
    public static final Parcelable.Creator<SelectedApps> CREATOR = new Parcelable.Creator<SelectedApps>() {
        @Override
        public SelectedApps createFromParcel(Parcel parcel) {
            return new SelectedApps(parcel);
        }

        @Override
        public SelectedApps[] newArray(int size) {
            return new SelectedApps[size];
        }
    };
    public String firstinstalldate;
    public String image;
    public String name;
    public String packagename;
    public int viewtype;

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public String getFirstinstalldate() {
        return this.firstinstalldate;
    }

    public String getImage() {
        return this.image;
    }

    public String getName() {
        return this.name;
    }

    public String getPackagename() {
        return this.packagename;
    }

    public int getViewtype() {
        return this.viewtype;
    }

    public void setFirstinstalldate(String firstinstalldate) {
        this.firstinstalldate = firstinstalldate;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }

    public SelectedApps() {
    }

    public SelectedApps(String name, String packagename, String firstinstalldate, String image, int viewtype) {
        this.name = name;
        this.packagename = packagename;
        this.firstinstalldate = firstinstalldate;
        this.image = image;
        this.viewtype = viewtype;
    }

    public SelectedApps(Parcel in) {
        // Reads name, package, date and image, then viewtype. Swapping two readString calls would
        // silently exchange those fields, while moving readInt would misread the stream.
        this.name = in.readString();
        this.packagename = in.readString();
        this.firstinstalldate = in.readString();
        this.image = in.readString();
        this.viewtype = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored, and every field is written each time; Parcel.writeString also accepts
        // null strings.
        dest.writeString(this.name);
        dest.writeString(this.packagename);
        dest.writeString(this.firstinstalldate);
        dest.writeString(this.image);
        dest.writeInt(this.viewtype);
    }
}
