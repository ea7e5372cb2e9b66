/*
 * Holds the options for taking or picking a photo: camera capture, output path, compression,
 * cropping and format, read and written through plain getters and setters.
 */
package com.talbeto.common.utils;

public class PhotoParam {
    /**
     * A primitive, so it reads false until set.
     */
    private boolean camera; //是否要拍照
    private String output; //输出路径
    /**
     * The boxed fields from here on read null until set, so callers that unbox them must check for
     * null first.
     */
    private Integer compressSize; //压缩大小
    private Integer cropSize;
    /**
     * Null, true and false are three distinct states for this field.
     */
    private Boolean crop; //是否要裁剪
    private String format; //格式
    private Integer compressQuality;//压缩质量
    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public Integer getCompressSize() {
        return compressSize;
    }

    public void setCompressSize(Integer compressSize) {
        this.compressSize = compressSize;
    }

    public Integer getCropSize() {
        return cropSize;
    }

    public void setCropSize(Integer cropSize) {
        this.cropSize = cropSize;
    }

    public Boolean getCrop() {
        return crop;
    }

    public void setCrop(Boolean crop) {
        this.crop = crop;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Integer getCompressQuality() {
        return compressQuality;
    }

    public void setCompressQuality(Integer compressQuality) {
        this.compressQuality = compressQuality;
    }
}
