/*
 * Holds a size type with a height and width, all set once in the constructor and exposed only
 * through getters.
 */
package com.mellevan.withsea.util;

public class WSImageSizer {
    /**
     * Provided as sizeType values; the constructor does not check that sizeType is one of them.
     */
    public static final int STDHEIGHT = 2;
    public static final int STDWIDTH = 3;
    private int sizeType;

    public int getSizeType() {
        return sizeType;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    private int height;
    private int width;

    public WSImageSizer(int sizeType, int height, int width){
        this.sizeType = sizeType;
        this.height = height;
        this.width = width;
    }
}
