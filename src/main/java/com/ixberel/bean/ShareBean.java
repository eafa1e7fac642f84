/*
 * A plain holder with no checks. The four-argument constructor or the setters fill each field, and
 * the getters return it unchanged.
 */
package com.ixberel.bean;

import android.graphics.drawable.Drawable;

/**
 * One app that can receive shared images. select 1 = enabled, 2 = disabled. The icon is kept in
 * memory only.
 */
public class ShareBean {
    private String name;
    private String packageName;
    private String activityName;
    /**
     * Holds 0 after the empty constructor until setSelect is called, which is neither of the two
     * defined states.
     */
    private int select;
    /**
     * Neither constructor sets this, so it stays null until setIcon is called.
     */
    private Drawable icon;

    /**
     * Leaves every field null or 0 for the setters to fill.
     */
    public ShareBean() {
    }

    /**
     * Sets everything except the icon, which must be added afterwards through setIcon.
     */
    public ShareBean(String name, String packageName, String activityName, int select) {
        this.name = name;
        this.packageName = packageName;
        this.activityName = activityName;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
