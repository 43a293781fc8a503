/*
 * Turns a bitmap into pure black and white. When enabled is true it uses a threshold found by
 * Otsu's method over a weighted grey value. When enabled is false it tests the fixed threshold
 * field against each colour channel. The inverted flag swaps which side becomes white in both
 * paths. Each path reads all pixels into an array, rewrites them and returns a new ARGB_8888
 * bitmap.
 */
package com.syvazo.camera.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syvazo.base.util.LogUtil;
import com.syvazo.camera.effect.bitmap.PassthroughBitmapFilter;

public class BinarizationFilter extends PassthroughBitmapFilter {

    public boolean inverted = false;
    /**
     * True selects the Otsu path and false selects the fixed threshold; the filter runs either
     * way.
     */
    public boolean enabled = true;
    /**
     * Compared with each channel's 0-255 value in thresholdBitmap; the Otsu path ignores it.
     */
    public int threshold = 180;

    @Override
    public Bitmap apply(Bitmap source) {
        if(enabled) {
            return otsuBinarize(source);
        } else {
            return thresholdBitmap(source, threshold);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public Bitmap thresholdBitmap(Bitmap bitmap, int threshold){
        //获得图像的像素值
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        LogUtil.log("binaryzation:" + w + "," + h);
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int pixel = pixels[w * i + j];
                int r = (pixel & 0xFF0000) >> 16;
                int g = (pixel & 0xFF00) >> 8;
                int b = pixel & 0xFF;
                int alpha = (pixel & 0xff000000) >> 24;
                int red, green, blue;
                // Each channel is tested against threshold on its own. Strictly greater gives
                // 0xff, or strictly less when inverted.
                if(inverted){
                    red = r < threshold ? 0xff : 0;
                    green = b < threshold ? 0xff : 0;
                    blue = g < threshold ? 0xff : 0;
                }else {
                    red = r > threshold ? 0xff : 0;
                    green = b > threshold ? 0xff : 0;
                    blue = g > threshold ? 0xff : 0;
                }
                pixels[w * i + j] = (alpha << 24) | (red << 16) | (green << 8) | blue;
                // The output is opaque white only when all three tests passed and the source alpha
                // was 0xff, since the arithmetic shift and the shift back restore the alpha byte
                // unchanged. Every other pixel becomes opaque black.
                if(pixels[w * i + j] == 0xffffffff){
                    pixels[w * i + j] = 0xffffffff;
                } else {
                    pixels[w * i + j] = 0xff000000;
                }
            }
        }

        Bitmap bitmap2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap2.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap2;
    }

    //大津法二值化
    public Bitmap otsuBinarize(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixelCount = width * height;

        // 生成各个像素的灰度图
        int[][] greyImage = new int[width][height]; // 灰度图像
        int[] pixels = new int[width * height]; // 原始图像的像素
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long greyTotal = 0;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int rr = (pixels[i + j * width] >> 16) & 0xff;
                int gg = (pixels[i + j * width] >> 8) & 0xff;
                int bb = pixels[i + j * width] & 0xff;
                // The grey is weighted, then truncated: (200, 100, 50) gives 60 + 59 + 5.5 =
                // 124.5, stored as 124. It is packed into all three channel bytes, so the & 0xff
                // below recovers it.
                int gray = (int) (rr * 0.3 + gg * 0.59 + bb * 0.11);
                greyImage[i][j] = gray * 65536 + gray * 256 + gray; // 用来重新生成灰度图
                greyTotal = greyTotal + gray; // 这一步实际是求灰度图的总能量
            }
        }
        long upperSum;
        long lowerSum;
        double upperMean, maxVariance;
        int lowerCount, upperCount, otsuThreshold;

        otsuThreshold = (int) (greyTotal / pixelCount); // 全图的灰度平均值，记为阈值的初始值

        upperSum = 0;
        lowerSum = 0;
        lowerCount = 0;
        upperCount = 0;

        // Splits the pixels at the mean into lower and upper class sums. The means of those two
        // classes bound the candidate search below.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if ((greyImage[i][j] & 0xff) < otsuThreshold) {
                    lowerSum = lowerSum + (greyImage[i][j] & 0xff);
                    lowerCount++;
                } else {
                    upperSum = upperSum + (greyImage[i][j] & 0xff);
                    upperCount++;
                }
            }
        }

        // With no grey below the mean, the lowest grey, the mean itself, stands as the lower-class mean.
        if (lowerCount == 0) {
            lowerSum = otsuThreshold;
            lowerCount = 1;
        }

        // Both operands are long, so this divides as integers before the result widens to double.
        upperMean = upperSum / upperCount; // 不小于初始阈值的灰度的平均值


        // There is one candidate per gray level from the lower-class mean up to, but not including,
        // the upper-class mean. Example: means 60 and 190 give 130 candidates; the last slot stays 0.
        float[] variances = new float[(int) (upperMean - lowerSum / lowerCount) + 1];

        int countAfter,
                startThreshold,
                countBefore;
        // Candidate i puts grey values up to and including i in the lower class. Each candidate
        // rescans the whole image.
        for (int i = (int) (lowerSum / lowerCount), g = 0; i < upperMean; i++, g++) {
            countBefore = 0;
            countAfter = 0;
            long sumBefore = 0;
            long sumAfter = 0;
            for (int w = 0; w < width; w++) {
                for (int h = 0; h < height; h++) {
                    if ((greyImage[w][h] & 0xff) < i + 1) {
                        sumBefore = sumBefore + (greyImage[w][h] & 0xff);
                        countBefore++;
                    } else {
                        sumAfter = sumAfter + (greyImage[w][h] & 0xff);
                        countAfter++;
                    }
                }
            }

            int meanAfter = (int) (sumAfter / countAfter);
            int meanBefore = (int) (sumBefore / countBefore);
            // Computes w1*(mean1 - mean)^2 + w0*(mean0 - mean)^2, with integer class means and the
            // global mean, still held in otsuThreshold.
            variances[g] = (meanAfter - otsuThreshold)
                    * ((float) countAfter / pixelCount * (meanAfter - otsuThreshold))
                    + (float) countBefore / pixelCount
                    * (meanBefore - otsuThreshold) * (meanBefore - otsuThreshold); // 用类间方差的公式计算
        }

        startThreshold = (int) (lowerSum / lowerCount);

// 选择最优的阈值
        maxVariance = variances[0];
        // The strict comparison keeps the earliest candidate on ties. Index i maps back to grey
        // startThreshold + i, so start 60 with best index 5 gives threshold 65.
        otsuThreshold = startThreshold;
        for (int i = 1; i < (int) (upperMean - lowerSum / lowerCount) + 1; i++) {
            if (maxVariance < variances[i]) {
                maxVariance = variances[i];
                otsuThreshold = startThreshold + i;
            }
        }

// 生成二值图
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int index = i + j * width;
                // A gray equal to the chosen threshold counts as the lower class, as in the scoring:
                // black, or white when inverted.
                if(inverted){
                    if ((greyImage[i][j] & 0xff) <= otsuThreshold){
                        pixels[index] = Color.rgb(255, 255, 255);
                    }else {
                        pixels[index] = Color.rgb(0, 0, 0);
                    }
                } else {
                    if ((greyImage[i][j] & 0xff) <= otsuThreshold){
                        pixels[index] = Color.rgb(0, 0, 0);
                    }else {
                        pixels[index] = Color.rgb(255, 255, 255);
                    }
                }

            }
        }

        // The result goes into a fresh bitmap, and the source bitmap is never written.
        Bitmap bitmap2 = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap2.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap2;
    }

    public boolean isInverted() {
        return inverted;
    }
}
