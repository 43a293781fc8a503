/*
 * Holds one BackgroundItem, set at construction and read through getImage.
 */
package com.syvazo.camera.model;

import com.syvazo.camera.entity.BackgroundItem;

public class SourceHolder {
    private BackgroundItem image;
    public SourceHolder(BackgroundItem item) {
        this.image = item;
    }

    public BackgroundItem getImage() {
        return image;
    }
}
