/*
 * Sugar ORM record for one installed app, storing its name, package name, first-install date and
 * image as strings that map to table columns.
 */
package com.zenrodor.gameacceleratorpro.model;

import com.orm.SugarRecord;

public class AllApps extends SugarRecord {
    public String firstinstalldate;
    public String image;
    public String name;
    public String packagename;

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

    /**
     * Sugar ORM uses this no-argument constructor to create each row it reads from the database,
     * then fills the fields.
     */
    public AllApps() {
    }

    /**
     * Arguments come in the order name, package, date, image, which differs from the order the
     * fields are declared in.
     */
    public AllApps(String name, String packagename, String firstinstalldate, String image) {
        this.name = name;
        this.packagename = packagename;
        this.firstinstalldate = firstinstalldate;
        this.image = image;
    }
}
