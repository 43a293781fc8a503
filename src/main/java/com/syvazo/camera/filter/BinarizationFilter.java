package com.syvazo.camera.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syvazo.base.util.LogUtil;
import com.syvazo.camera.effect.bitmap.PassthroughBitmapFilter;

/**
 * Turns a bitmap into opaque black and white, either with an automatic threshold or with a fixed
 * one.
 */
public class BinarizationFilter extends PassthroughBitmapFilter {

    public boolean inverted = false;
    public boolean enabled = true;
    public int threshold = 180;

    @Override
    public Bitmap apply(Bitmap source) {
        // Binarization is never skipped. The flag only chooses between the automatic threshold and
        // the fixed one.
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

    /**
     * A pixel becomes white only when it is fully opaque and all three channels pass the test.
     * Every other pixel becomes opaque black, so the order of the green and blue channels makes no
     * difference. A channel equal to the threshold never passes in either mode.
     */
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
                // The signed shift gives -1 for an alpha of 0xff, and shifting it back by 24
                // restores 0xff000000.
                int alpha_ = (pixel & 0xff000000) >> 24;
                int red, green, blue;
                if(inverted){
                    red = r < threshold ? 0xff : 0;
                    green = b < threshold ? 0xff : 0;
                    blue = g < threshold ? 0xff : 0;
                }else {
                    red = r > threshold ? 0xff : 0;
                    green = b > threshold ? 0xff : 0;
                    blue = g > threshold ? 0xff : 0;
                }
                pixels[w * i + j] = (alpha_ << 24) | (red << 16) | (green << 8) | blue;
                int pixel2 = pixels[w * i + j];
                if(pixel2 == 0xffffffff){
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
        int gardientLinear_pixArez = width * height;

        // 生成各个像素的灰度图
        int[][] gardientLinear_greyimage = new int[width][height]; // 灰度图像
        int[] gardientLinear_pix = new int[width * height]; // 原始图像的像素
        bitmap.getPixels(gardientLinear_pix, 0, width, 0, 0, width, height);
        long gardientLinear_Z = 0;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int rr = (gardientLinear_pix[i + j * width] >> 16) & 0xff;
                int gg = (gardientLinear_pix[i + j * width] >> 8) & 0xff;
                int bb = gardientLinear_pix[i + j * width] & 0xff;
                int gray = (int) (((float) rr) * 0.3 + ((float) gg) * 0.59 + ((float) bb) * 0.11);
                // The gray value is packed into all three bytes, so & 0xff below recovers it.
                gardientLinear_greyimage[i][j] = gray * 65536 + gray * 256 + gray; // 用来重新生成灰度图
                gardientLinear_Z = gardientLinear_Z + gray; // 这一步实际是求灰度图的总能量
            }
        }
        long gardientLinear_total;
        long gardientLinear_sum;
        double gardientLinear_csum, gardientLinear_fmax;
        int gardientLinear_t, gardientLinear_q, gardientLinear_sk;

        gardientLinear_sk = (int) (gardientLinear_Z / (gardientLinear_pixArez)); // 全图的灰度平均值，记为阈值的初始值

        gardientLinear_total = 0;
        gardientLinear_sum = 0;
        gardientLinear_t = 0;
        gardientLinear_q = 0;

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if ((gardientLinear_greyimage[i][j] & 0xff) < gardientLinear_sk) {
                    gardientLinear_sum = gardientLinear_sum + (gardientLinear_greyimage[i][j] & 0xff);
                    gardientLinear_t++;
                } else {
                    gardientLinear_total = gardientLinear_total + (gardientLinear_greyimage[i][j] & 0xff);
                    gardientLinear_q++;
                }
            }
        }

        // With no grey below the mean, the lowest grey, the mean itself, stands as the lower-class mean.
        if (gardientLinear_t == 0) {
            gardientLinear_sum = gardientLinear_sk;
            gardientLinear_t = 1;
        }

        // Integer division happens first, so this holds a whole number.
        gardientLinear_csum = gardientLinear_total / gardientLinear_q; // 不小于初始阈值的灰度的平均值


        // There is one candidate per gray level from the lower-class mean up to, but not including,
        // the upper-class mean. Example: means 60 and 190 give 130 candidates; the last slot stays 0.
        float[] gardientLine_inyuzhi = new float[(int) (gardientLinear_csum - gardientLinear_sum / gardientLinear_t) + 1];

        int gardientLinear_nd,
                gardientLinear_startyuzhi,
                gardientLinear_n000;
        for (int i = (int) (gardientLinear_sum / gardientLinear_t), g = 0; i < gardientLinear_csum; i++, g++) {
            gardientLinear_n000 = 0;
            gardientLinear_nd = 0;
            long gardientLinear_sumthresholdbefore = 0;
            long gardientLinear_sumthresholdafter = 0;
            for (int w = 0; w < width; w++) {
                for (int h = 0; h < height; h++) {
                    // Gray values up to and including i go to the lower class.
                    if ((gardientLinear_greyimage[w][h] & 0xff) < i + 1) {
                        gardientLinear_sumthresholdbefore = gardientLinear_sumthresholdbefore + (gardientLinear_greyimage[w][h] & 0xff);
                        gardientLinear_n000++;
                    } else {
                        gardientLinear_sumthresholdafter = gardientLinear_sumthresholdafter + (gardientLinear_greyimage[w][h] & 0xff);
                        gardientLinear_nd++;
                    }
                }
            }

            int gardientLine_after = (int) (gardientLinear_sumthresholdafter / gardientLinear_nd);
            int gardientLine_before = (int) (gardientLinear_sumthresholdbefore / gardientLinear_n000);
            // Computes w1*(mean1 - mean)^2 + w0*(mean0 - mean)^2, with integer class means and the
            // global mean gardientLinear_sk.
            gardientLine_inyuzhi[g] = (gardientLine_after - gardientLinear_sk)
                    * ((float) gardientLinear_nd / gardientLinear_pixArez * (gardientLine_after - gardientLinear_sk))
                    + (float) gardientLinear_n000 / gardientLinear_pixArez
                    * (gardientLine_before - gardientLinear_sk) * (gardientLine_before - gardientLinear_sk); // 用类间方差的公式计算gardientLine_v
        }

        gardientLinear_startyuzhi = (int) (gardientLinear_sum / gardientLinear_t);

// 选择最优的阈值
        gardientLinear_fmax = gardientLine_inyuzhi[0];
        gardientLinear_sk = gardientLinear_startyuzhi;
        // The comparison is strict, so on ties the lowest candidate wins.
        for (int i = 1; i < (int) (gardientLinear_csum - gardientLinear_sum / gardientLinear_t) + 1; i++) {
            if (gardientLinear_fmax < gardientLine_inyuzhi[i]) {
                gardientLinear_fmax = gardientLine_inyuzhi[i];
                gardientLinear_sk = gardientLinear_startyuzhi + i;
            }
        }

// 生成二值图
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int Idx = i + j * width;
                // A gray equal to the chosen threshold counts as the lower class, as in the scoring:
                // black, or white when inverted.
                if(inverted){
                    if ((gardientLinear_greyimage[i][j] & 0xff) <= gardientLinear_sk){
                        gardientLinear_pix[Idx] = Color.rgb(255, 255, 255);
                    }else {
                        gardientLinear_pix[Idx] = Color.rgb(0, 0, 0);
                    }
                } else {
                    if ((gardientLinear_greyimage[i][j] & 0xff) <= gardientLinear_sk){
                        gardientLinear_pix[Idx] = Color.rgb(0, 0, 0);
                    }else {
                        gardientLinear_pix[Idx] = Color.rgb(255, 255, 255);
                    }
                }

            }
        }

        // The output is always a new opaque ARGB_8888 bitmap, so the source alpha is dropped.
        Bitmap bitmap2 = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap2.setPixels(gardientLinear_pix, 0, width, 0, 0, width, height);
        return bitmap2;
    }

    public boolean isInverted() {
        return inverted;
    }
}
