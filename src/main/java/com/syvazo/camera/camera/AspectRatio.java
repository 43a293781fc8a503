/*
 * Represents a width:height ratio reduced by its greatest common divisor and kept in a two-level
 * cache, so of() hands back the cached instance for equal reduced pairs; for example 1920x1080 and
 * 16x9 both give 16:9. Ratios are ordered by their float value and can test whether a Size reduces
 * to the same pair. They cross a Parcel as the two reduced ints and are rebuilt through of(),
 * which makes them cached again.
 */
package com.syvazo.camera.camera;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;

/**
 * 画面比例
 */
public class AspectRatio implements Parcelable, Comparable {
    /**
     * The outer key is the reduced width and the inner key is the reduced height.
     */
    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> CACHE = new SparseArrayCompat<>(16);

    private final int width;
    private final int height;

    @Override
    public int compareTo(Object other) {
        return compareValue((AspectRatio) other);
    }

    public static AspectRatio of(int width, int height) {
        // For example, of(1920, 1080) finds a gcd of 120 and looks up width 16, then height 9.
        int gcd = gcd(width, height);
        width /= gcd;
        height /= gcd;
        SparseArrayCompat<AspectRatio> arrayOfRatios = CACHE.get(width);
        AspectRatio ratio;
        if (arrayOfRatios == null) {
            ratio = new AspectRatio(width, height);
            arrayOfRatios = new SparseArrayCompat<>();
            arrayOfRatios.put(height, ratio);
            CACHE.put(width, arrayOfRatios);
        } else {
            ratio = arrayOfRatios.get(height);
            if (ratio == null) {
                ratio = new AspectRatio(width, height);
                arrayOfRatios.put(height, ratio);
            }
        }

        return ratio;
    }

    private AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The size is reduced the same way, so a 1280x720 size matches 16:9.
     */
    public boolean matches(Size size) {
        int gcd = gcd(size.getWidth(), size.getHeight());
        int x = size.getWidth() / gcd;
        int y = size.getHeight() / gcd;
        return this.width == x && this.height == y;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (!(o instanceof AspectRatio)) {
            return false;
        } else {
            AspectRatio ratio = (AspectRatio) o;
            return width == ratio.width && height == ratio.height;
        }
    }

    @Override
    public String toString() {
        return width + ":" + height;
    }

    public float getRatio() {
        return (float) width / height;
    }

    @Override
    public int hashCode() {
        // Width is rotated by 16 bits before the XOR with height, so swapped pairs such as 16:9
        // and 9:16 usually hash differently.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    /**
     * Equal pairs give 0, and otherwise the sign of the float difference decides. For example,
     * 16:9 (about 1.78) against 4:3 (about 1.33) gives 1.
     */
    public int compareValue(AspectRatio ratio) {
        if(this.equals(ratio))
            return 0;

        return (getRatio() - ratio.getRatio()) > 0 ? 1 : -1;
    }

    public AspectRatio inverse() {
        // Going through of() means the swapped ratio is reduced and cached like any other.
        return AspectRatio.of(height, width);
    }

    /**
     * This is Euclid's algorithm. gcd(1920, 1080) steps through the pairs (1080, 840), (840, 240),
     * (240, 120) and (120, 0), then returns 120.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<AspectRatio> CREATOR
            = new Parcelable.Creator<AspectRatio>() {

        @Override
        public AspectRatio createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so width is read first, matching the order
            // used by writeToParcel.
            return AspectRatio.of(source.readInt(), source.readInt());
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };

}
