/*
 * Recolours a watermark image wherever the source bitmap is not pure black. The watermark comes
 * from an asset or a file path set by setWatermark and is scaled to cover the source. Each
 * overlapping position whose source pixel is not pure black is replaced by color. The result is
 * cut to the source's size from the top-left corner. With no path, or a failed decode, a copy of
 * the source serves as the watermark.
 */
package com.syvazo.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import com.syvazo.camera.effect.bitmap.PassthroughBitmapFilter;

import java.io.IOException;
import java.io.InputStream;

public class WatermarkFilter extends PassthroughBitmapFilter{
    private String path;
    private Context context;
    private int color = Color.WHITE;
    /**
     * Selects the asset manager over a plain file path; it stays false until setWatermark sets it.
     */
    private boolean fromAsset;

    public WatermarkFilter(String watermark, Context context) {
        this.path = watermark;
        this.context = context;
    }

    public void setWatermark(String watermark, boolean fromAsset){
        this.path = watermark;
        this.fromAsset = fromAsset;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return applyWatermark(source, fromAsset);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float maxWidth, float maxHeight){
        // The larger ratio makes the result cover both bounds. Example: a 500x250 mark for a
        // 1000x1000 source scales by max(2, 4) = 4 to 2000x1000.
        float scale = Math.max(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }


    public Bitmap applyWatermark(Bitmap source, boolean fromAsset){
        Bitmap watermark = null;

        try {
            if(path != null){
                if(fromAsset){
                    InputStream in = context.getAssets().open(path);
                    watermark = BitmapFactory.decodeStream(in);
                    in.close();
                } else {
                    watermark = BitmapFactory.decodeFile(path);
                }
            } else {
                watermark = source.copy(source.getConfig(), true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(watermark == null){
            watermark = source.copy(source.getConfig(), true);
        }

        watermark = scaleBitmap(watermark, source.getWidth(), source.getHeight());

        int markWidth = watermark.getWidth();
        int markHeight = watermark.getHeight();
        int[] mPixels = new int[markWidth * markHeight];
        watermark.getPixels(mPixels, 0, markWidth, 0, 0, markWidth,
                markHeight);

        int sWidth = source.getWidth();
        int sHeight = source.getHeight();
        int[] sPixels = new int[sWidth * sHeight];
        source.getPixels(sPixels, 0, sWidth, 0, 0, sWidth,
                sHeight);

        int minWidth = Math.min(sWidth, markWidth);
        int minHeight = Math.min(sHeight, markHeight);

        for (int i = 0; i < minWidth; i++) {
            for (int j = 0; j < minHeight; j++) {
                int index = i + j * sWidth;
                int r = (sPixels[index] >> 16) & 0xff;
                int g = (sPixels[index] >> 8) & 0xff;
                int b = sPixels[index] & 0xff;
                // Only exact black (0, 0, 0) in the source keeps the watermark pixel; the source
                // alpha is not checked.
                if (r != 0x00 || g != 0x00 || b != 0x00) {
                    mPixels[i + j * markWidth] = this.color;
                }
            }
        }
        Bitmap dst = Bitmap.createBitmap(markWidth, markHeight, Bitmap.Config.ARGB_8888);
        dst.setPixels(mPixels, 0, markWidth, 0, 0, markWidth, markHeight);
        // Crops from (0, 0), keeping only the part of the scaled mark that lines up with the
        // source.
        return Bitmap.createBitmap(dst, 0, 0, source.getWidth(), source.getHeight());
    }

    public void setColor(int color) {
        this.color = color;
    }
}
