/*
 * A start-up hook that runs before any activity: it initialises PrefsManager with this context and
 * configures the Album library with the app's ImageLoader, so the album picker loads its
 * thumbnails through that loader.
 */
package com.syvazo.camera;

import android.app.Application;

import com.syvazo.base.util.PrefsManager;
import com.syvazo.camera.util.ImageLoader;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

/**
 * Gives the preferences their context and registers the album's image loader.
 */
public class CameraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsManager.init(this);
        Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(new ImageLoader()).build());
    }
}
