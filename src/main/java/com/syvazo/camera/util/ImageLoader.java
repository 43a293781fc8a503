/*
 * Lets the album picker library load images with Glide. An AlbumFile is reduced to its path, and
 * Glide loads that path into the ImageView using the view's context.
 */
package com.syvazo.camera.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

public class ImageLoader implements AlbumLoader {
    public void load(ImageView imageView, AlbumFile file) {
        load(imageView, file.getPath());
    }

    public void load(ImageView imageView, String path) {
        Glide.with(imageView.getContext())
                .load(path)
                .into(imageView);
    }
}
