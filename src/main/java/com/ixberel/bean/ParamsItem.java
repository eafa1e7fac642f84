package com.ixberel.bean;

/**
 * One option of a camera parameter grid: icon is a drawable id, name a string id.
 */
public class ParamsItem {
    private int icon;
    private int name;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }
}
