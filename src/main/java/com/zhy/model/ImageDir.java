/*
 * Plain holder for one image folder and its first picture and count. Setting the directory also
 * resets the display name, so setName must be called after setDir for a custom name to stick.
 */
package com.zhy.model;

/**
 * 一个图片文件夹：路径、名称（默认取路径最后一段）、第一张图片和图片数。
 */
public class ImageDir {
    private String dir;
    private String firstImagePath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
        // For example, /sdcard/DCIM/Camera gives Camera. A path with no slash is kept whole, and a
        // null dir throws.
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
