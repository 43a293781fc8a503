/*
 * Pairs an image path, relative to the assets folder, with a display name for one background
 * choice.
 */
package com.syvazo.camera.entity;

public class BackgroundItem {
    private String imagePath;
    private String name;

    public BackgroundItem(String imagePath, String name) {
        this.imagePath = imagePath;
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }
}
