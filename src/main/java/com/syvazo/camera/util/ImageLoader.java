package com.syvazo.camera.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yanzhenjie.album.AlbumFile;

/**
 * Loads images into an ImageView through Glide, using the view's own context.
 */
public class ImageLoader {
    public void loadImage(ImageView imageView, AlbumFile file) {
        loadImage(imageView, file.a());
    }

    public void loadImage(ImageView imageView, String path) {
        Glide.with(imageView.getContext())
                .load(path)
                .into(imageView);
    }
}
