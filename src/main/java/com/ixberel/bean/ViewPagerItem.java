/*
 * Plain data with no checks. The six-argument constructor sets every field. Only name, msg and
 * image have setters, so imagePath, price and marketTime can be given only through that
 * constructor, or stay unset with the empty one.
 */
package com.ixberel.bean;

/**
 * One device card and one Device_info row. image is a drawable id; null, 0 and 0.0 mean not set.
 */
public class ViewPagerItem {
    private String name;
    private String msg;
    private int image;
    private String imagePath;
    /**
     * Being a double, an unset price is 0.0 rather than null.
     */
    private double price;
    private String marketTime;

    public ViewPagerItem() {
    }

    public ViewPagerItem(String name, String msg, int image, String imagePath, double price, String marketTime) {
        this.name = name;
        this.msg = msg;
        this.image = image;
        this.imagePath = imagePath;
        this.price = price;
        this.marketTime = marketTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public double getPrice() {
        return price;
    }

    public String getMarketTime() {
        return marketTime;
    }
}
