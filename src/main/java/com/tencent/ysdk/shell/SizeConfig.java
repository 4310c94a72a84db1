/*
 * One shared holder for the icon's width and height: setIconSize writes both at once, and the
 * getters answer 0 until it has run.
 */
package com.tencent.ysdk.shell;

/**
 * The icon's size in dp as the backend's icon config sets it; 0 keeps the layout's size.
 */
public class SizeConfig {
    private static final SizeConfig instance = new SizeConfig();
    private int width;
    private int height;

    public static SizeConfig getInstance() {
        return instance;
    }

    public void setIconSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getIconSizeWidth() {
        return width;
    }

    public int getIconSizeHeight() {
        return height;
    }
}
