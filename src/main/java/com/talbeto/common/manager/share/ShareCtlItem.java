/*
 * Describes one element drawn on a share image: its position, size, text, colours, image source
 * and styling. It is a bean with getters and setters and no logic of its own.
 */
package com.talbeto.common.manager.share;

/** type, shape, textAlign: see GeeputaoEnumType.SHARE_* */
public class ShareCtlItem {
    private int type;
    /**
     * x and y are primitive floats, as are textSize and rectRadius, so each of them reads as 0
     * when it was never set.
     */
    private float x;
    private float y;
    private float textSize;
    private float rectRadius;
    /**
     * width, height, textAlign and shape are boxed Integers, so null marks a value that was never
     * set. This lets a reader tell an absent value from an explicit 0, which the float fields
     * cannot do.
     */
    private Integer width;
    private Integer height;
    private String text;
    private String color;
    private String url;
    private String respath;
    private String backgroundColor;
    private Integer textAlign;
    private Integer shape;
    /**
     * Held as Number, so it may carry either an integer or a floating value. A reader must pick
     * intValue, floatValue or a similar call to get a primitive, and must handle null when it is
     * unset.
     */
    private Number linespace;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRectRadius() {
        return rectRadius;
    }

    public void setRectRadius(float rectRadius) {
        this.rectRadius = rectRadius;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRespath() {
        return respath;
    }

    public void setRespath(String respath) {
        this.respath = respath;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Integer getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Integer textAlign) {
        this.textAlign = textAlign;
    }

    public Integer getShape() {
        return shape;
    }

    public void setShape(Integer shape) {
        this.shape = shape;
    }

    public Number getLinespace() {
        return linespace;
    }

    public void setLinespace(Number linespace) {
        this.linespace = linespace;
    }
}
