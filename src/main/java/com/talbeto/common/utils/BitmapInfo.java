/*
 * Bundles image bytes with their width and height. The getter hands back the stored array itself,
 * so edits to it change this object's data.
 */
package com.talbeto.common.utils;

public class BitmapInfo {
    private byte[] byteArray;
    private int width;
    private int height;

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
