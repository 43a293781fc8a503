/*
 * Runs a photo file through a fixed chain: a sampled decode near 1000 pixels, EXIF rotation, the
 * binarization filter, then the watermark filter. The result is written as a JPEG in the external
 * cache directory. The setters reach the two filters by their keys 0 and 1, so settings persist
 * across calls. processSync returns the new path or null. processAsync runs the same work on an
 * AsyncTask and reports through the ProcessListener.
 */
package com.syvazo.camera.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.syvazo.camera.bitmap.BitmapUtils;
import com.syvazo.camera.filter.BinarizationFilter;
import com.syvazo.camera.filter.WatermarkFilter;
import com.syvazo.camera.effect.bitmap.BitmapFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoProcessor {
    private Context context;
    private SparseArray<BitmapFilter> filters;
    private ProcessListener listener;

    public PhotoProcessor(Context context){
        this.context = context;
        filters = new SparseArray<>();
        // SparseArray iterates keys in ascending order, so key 0 (binarization) runs before key 1
        // (watermark). The casts in the setters rely on these keys.
        filters.put(0, new BinarizationFilter());
        filters.put(1, new WatermarkFilter(null, context));
    }

    public void setProcessListener(ProcessListener listener) {
        this.listener = listener;
    }

    public void setBinarizationEnabled(boolean enabled){
        ((BinarizationFilter)filters.get(0)).setEnabled(enabled);
    }

    public boolean isBinarizationEnabled(){
        return ((BinarizationFilter)filters.get(0)).isEnabled();
    }
    /**
     * Only 80, 120 and 150 pass through unchanged; any other value, for example 100, becomes 180.
     */
    public void setThreshold(int threshold){
        switch (threshold){
        case 80:
            threshold = 80;
            break;
        case 120:
            threshold = 120;
            break;
        case 150:
            threshold = 150;
            break;
        default:
            threshold = 180;
        }
        ((BinarizationFilter)filters.get(0)).setThreshold(threshold);
    }

    public void setWatermarkAsset(String watermark){
        ((WatermarkFilter)filters.get(1)).setWatermark(watermark, true);
    }

    public void setWatermarkFile(String watermark){
        ((WatermarkFilter)filters.get(1)).setWatermark(watermark, false);
    }

    public void setInverted(boolean inverted){
        ((BinarizationFilter)filters.get(0)).setInverted(inverted);
    }

    public void setWatermarkColor(int color){
        ((WatermarkFilter)filters.get(1)).setColor(color);
    }

    public void processAsync(String file){
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        ProcessTask task = new ProcessTask();
        task.execute(file);
    }

    public String processSync(String file){
        String result = file;
        if(filters != null){
            Bitmap bitmap = BitmapUtils.decodeSampled(file, 1000, 1000);
            //旋转
            int rotation = BitmapUtils.readExifRotation(file);
            // Rotation comes before the filters, so they work on the upright image.
            bitmap = BitmapUtils.rotate(bitmap, rotation);
            //处理图片
            BitmapFilter filter;
            for(int i=0, count = filters.size(); i<count; i++){
                filter = filters.get(filters.keyAt(i));
                bitmap = filter.apply(bitmap);
            }
            //保存
            String path = context.getExternalCacheDir().getAbsolutePath();
            String filename = System.currentTimeMillis()+".jpg";
            // A failed save turns the result into null, which the async task reports as onError.
            if(saveBitmap(path, filename, bitmap)){
                result = path+File.separator+filename;
            } else {
                result = null;
            }
        }
        return result;
    }

    public boolean isInverted() {
        return ((BinarizationFilter)filters.get(0)).isInverted();
    }

    /**
     * Creates the directory if needed and writes the bitmap as JPEG at quality 100. Returns
     * compress's result, or false on a stream error, and closes the stream whenever it was opened.
     */
    public boolean saveBitmap(String path, String filename, Bitmap bitmap){
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        OutputStream fOut = null;
        boolean saved = false;
        try {
            fOut = new FileOutputStream(new File(path, filename));
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            saved = false;
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        } finally {
            if(fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread. A null result is reported as
     * onError.
     */
    private class ProcessTask extends AsyncTask<String, Object, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(listener != null){
                listener.onLoading(PhotoProcessor.this);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // With no argument the result stays null, and onPostExecute then reports an error.
            String result = null;
            if(params.length >0){
                result = processSync(params[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(listener != null){
                if(s == null){
                    listener.onError(PhotoProcessor.this);
                }else{
                    listener.onImageReady(PhotoProcessor.this, s);
                }
            }
        }
    }

    public interface ProcessListener {
        public void onLoading(PhotoProcessor processor);
        public void onImageReady(PhotoProcessor processor, String file);
        public void onError(PhotoProcessor processor);
    }
}
