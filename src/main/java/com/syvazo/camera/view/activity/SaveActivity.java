/*
 * Final step after editing: copies the processed file passed in as EXTRA_PATH into the
 * PhotoStorage save directory under a freshly created file name. It then shows the copy and asks
 * the media scanner to index it. A missing path or a failed copy leaves the failure hint shown.
 */
package com.syvazo.camera.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvazo.base.fun.glide.GlideLoader;
import com.syvazo.base.ui.BaseActivity;
import com.syvazo.base.util.FileUtils;
import com.syvazo.camera.R;
import com.syvazo.camera.util.PhotoStorage;
import com.syvazo.camera.widget.RoundImageView;

import java.io.File;

public class SaveActivity extends BaseActivity {
    @BindView(R.id.save_tv_hint)
    TextView mTvHint;
    @BindView(R.id.save_iv_photo)
    RoundImageView mImageView;

    private String savedPath;

    @OnClick({
            R.id.save_btn_back,
            R.id.save_btn_take_photo
    })
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.save_btn_back:
                finish();
                break;
            // Starts a new capture screen and finishes this one, so the back stack does not return
            // here.
            case R.id.save_btn_take_photo:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_save;
    }

    @Override
    protected void onInit(Bundle bundle) {
        super.onInit(bundle);
        setToolbarVisible(false);
        savedPath = getIntent().getStringExtra("EXTRA_PATH");
        if (savedPath == null) {
            mTvHint.setText("Failed to save");
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        String fileName = PhotoStorage.getInstance().createFileName();

        File saveDir = new File(PhotoStorage.getInstance().getSaveDir());
        // The copy is tried only when a path was received; because of the short-circuit, a null
        // path counts as a failure.
        boolean result = savedPath != null && FileUtils.copyFile(new File(savedPath), saveDir, fileName);
        if (result) {
            mTvHint.setText("Saved successfully");
            GlideLoader.with(this)
                    .load(saveDir + File.separator + fileName)
                    .into(mImageView);

            // The broadcast lets the media scanner index the new file so that gallery apps can
            // list it.
            Uri uri = Uri.fromFile(new File(saveDir, fileName));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } else {
            mTvHint.setText("Failed to save");
        }
    }
}
