/*
 * Camera start screen that requests camera and storage permissions and runs the camera preview
 * while the activity is resumed and permissions are held. Each captured picture is stored as a
 * file on a background task, and EditActivity then opens with its path. An album picker offers the
 * same hand-off for an existing image. A button toggles the flash setting, writes it to
 * preferences and applies it to the camera view.
 */
package com.syvazo.camera.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.syvazo.base.ui.BaseActivity;
import com.syvazo.base.util.PrefsManager;
import com.syvazo.camera.R;
import com.syvazo.camera.camera.CameraView;
import com.syvazo.camera.util.PhotoStorage;
import com.taobao.sophix.SophixManager;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.Album;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    /**
     * Checked in initViews and onResume; the camera starts only once all of them are granted.
     */
    private static final String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @BindView(R.id.main_camera_view)
    CameraView mCameraView;
    @BindView(R.id.main_btn_camera)
    ImageButton mBtnCamera;
    @BindView(R.id.main_btn_flash)
    ImageButton mBtnFlash;
    @BindView(R.id.main_btn_capture)
    ImageButton mBtnCapture;

    private boolean flashOn = false;
    /**
     * Preferences key under which each flash toggle is stored.
     */
    private String flashKey = "SHARE_KEY_FLASH_STATUS";

    @OnClick({
            R.id.main_btn_capture,
            R.id.main_btn_flash,
            R.id.main_btn_camera,
            R.id.main_btn_album,
    })
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.main_btn_capture:
                // Capture stays disabled until ProcessImageTask has tried to store the picture. It
                // is re-enabled whether or not a file name comes back.
                mCameraView.takePicture(true);
                mBtnCapture.setEnabled(false);
                break;
            case R.id.main_btn_flash:
                // Each tap flips the flag, saves it, then applies it to the camera and the icon.
                flashOn = !flashOn;
                PrefsManager.getInstance().put(flashKey, flashOn);
                updateFlash();
                break;
            case R.id.main_btn_camera:
                switchFacing();
                break;
            case R.id.main_btn_album:
                openAlbum();
                break;
        }
    }

    /**
     * Flash mode 1 is used for on and 0 for off; nothing happens until the camera view is bound.
     */
    private void updateFlash() {
        if (mCameraView != null) {
            if (flashOn) {
                mCameraView.setFlash(1);
                mBtnFlash.setImageResource(R.drawable.ic_flash);
            } else {
                mCameraView.setFlash(0);
                mBtnFlash.setImageResource(R.drawable.ic_no_flash);
            }
        }
    }

    private void switchFacing() {
        if (mCameraView != null) {
            // Back switches to front, and any other facing, front included, switches to back.
            mCameraView.setFacing(mCameraView.getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK ?
                    Camera.CameraInfo.CAMERA_FACING_FRONT :
                    Camera.CameraInfo.CAMERA_FACING_BACK);
        }
    }

    private void openAlbum() {
        Widget widget = Widget.newDarkBuilder(this)
                .statusBarColor(getResources().getColor(R.color.base_colorPrimaryDark))
                .toolBarColor(getResources().getColor(R.color.base_colorPrimaryDark))
                .build();

        // Images whose MIME type contains gif are filtered and, with afterFilterVisibility(false),
        // not shown. Of possibly several picks, only the first opens the editor, and cancelling
        // does nothing.
        Album.image(this)
                .multipleChoice()
                .filterMimeType(new com.yanzhenjie.album.Filter<String>() {
                    @Override
                    public boolean filter(String data) {
                        // Matches any MIME type containing "gif".
                        return data.contains("gif");
                    }
                })
                .afterFilterVisibility(false)
                .columnCount(3)
                .widget(widget)
                .camera(false)
                .onResult(new com.yanzhenjie.album.Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(ArrayList<AlbumFile> result) {
                        if (result.size() != 0) {
                            openEdit(result.get(0).getPath());
                        }
                    }
                })
                .onCancel(new com.yanzhenjie.album.Action<String>() {
                    @Override
                    public void onAction(String result) {

                    }
                })
                .start();
    }

    /**
     * The extra key must match the one EditActivity reads in onInit.
     */
    private void openEdit(String path) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("intent_extra_photo_path", path);
        startActivity(intent);
    }

    @Override
    protected void onInit(Bundle bundle) {
        super.onInit(bundle);
        setToolbarVisible(false);
        StatusBarUtil.setTransparent(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Request code 16 identifies this request in the granted and denied callbacks.
        if (!hasPermissions(requiredPermissions)) {
            requestAppPermissions(16, requiredPermissions);
        }

        // Each picture's bytes are handed to a new ProcessImageTask so that storing happens off
        // the main thread.
        mCameraView.addCallback(new CameraView.PictureCallback() {
            @Override
            public void onPictureTaken(CameraView view, byte[] data) {
                super.onPictureTaken(view, data);
                new ProcessImageTask(data).execute();
            }
        });

        checkSignature();
    }

    @Override
    protected void onPermissionsGranted(int requestCode) {
        super.onPermissionsGranted(requestCode);
        // get the permission then turn on the camera
        mCameraView.start();

        // Also triggers a patch query and load on every grant.
        SophixManager.getInstance().queryAndLoadNewPatch();
        Log.i("lazha", "lazha");
    }

    @Override
    protected void onPermissionsDenied(int requestCode) {
        super.onPermissionsDenied(requestCode);
        showToast("no permission!");
    }

    /**
     * Logs the Base64 SHA digest of every signing certificate of this package; lookup and digest
     * failures are silently ignored.
     */
    public void checkSignature() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    protected void initData() {
        // PhotoStorage must be initialized before ProcessImageTask or SaveActivity call
        // getInstance on it.
        PhotoStorage.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the preview after returning, but only when permissions are held; otherwise
        // onPermissionsGranted starts it.
        if (hasPermissions(requiredPermissions)) {
            mCameraView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the start in onResume or onPermissionsGranted, so the camera is stopped while
        // paused.
        mCameraView.stop();
    }


    /** Stores the captured picture in a worker thread and opens the editor with the result. */
    public class ProcessImageTask extends AsyncTask<Void, Void, String> {

        /**
         * Raw picture bytes from the camera callback, written out in doInBackground.
         */
        private byte[] imageData;

        public ProcessImageTask(byte[] data) {
            this.imageData = data;
        }

        /**
         * Working in a worker thread, stores the image
         */
        @Override
        protected String doInBackground(Void... params) {
            // Returns the stored file's name, or null when storing fails.
            return PhotoStorage.getInstance().savePicture(this.imageData);
        }

        /**
         * Opens the editor with the stored image
         */
        @Override
        protected void onPostExecute(String fileName) {
            // Runs on the main thread, where the capture button can be re-enabled and the editor
            // started.
            super.onPostExecute(fileName);
            // When storing returns null, the editor is not opened.
            mBtnCapture.setEnabled(true);
            if (fileName != null) {
                openEdit(fileName);
            }
        }
    }
}
