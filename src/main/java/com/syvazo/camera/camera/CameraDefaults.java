/*
 * Holds the package's default aspect ratio of 16:9.
 */
package com.syvazo.camera.camera;

interface CameraDefaults {
    AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(16, 9);
}
