/*
 * A static helper that returns Glide's request manager for a context, so callers start image loads
 * without calling Glide directly.
 */
package com.syvazo.base.fun.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Entry point for image loading, handed on to Glide. */
public class GlideLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
