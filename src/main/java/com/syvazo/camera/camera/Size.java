/*
 * An immutable width and height pair that CameraView uses to compare camera sizes by pixel area;
 * toString prints it as, for example, 1920x1080.
 */
package com.syvazo.camera.camera;

/**
 * A preview or picture size in pixels.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getArea() {
        // Computed as an int product; for example, 4000x3000 gives 12000000.
        return width * height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
