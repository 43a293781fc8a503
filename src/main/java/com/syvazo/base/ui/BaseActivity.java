/*
 * A shared activity base in which onCreate inflates and binds the subclass's layout before any
 * subclass hook runs, so views injected by ButterKnife are ready in onInit, initViews and
 * initData. It also offers helpers to show or hide the support action bar, to check and request
 * runtime permissions, and to show short toasts. Each permission result is collapsed into one
 * granted-or-denied callback for its request code.
 */
package com.syvazo.base.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

/**
 * Sets getLayoutId()'s layout, binds it with ButterKnife, then calls onInit, initViews and
 * initData in that order. Permission requests are answered through onPermissionsGranted or
 * onPermissionsDenied.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding has to follow setContentView, because ButterKnife looks the views up in the
        // content that was just set.
        ButterKnife.bind(this);
        onInit(savedInstanceState);
        initViews();
        initData();
    }

    public abstract int getLayoutId();

    protected void onInit(Bundle bundle) {
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected void setToolbarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        // When the theme gives no support action bar, the call does nothing.
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    protected boolean hasPermissions(String[] permissions) {
        // An empty array returns true, since no permission fails the check.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void requestAppPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starting from length > 0 makes an empty result count as denied; otherwise every entry
        // must be PERMISSION_GRANTED, so one refusal among three permissions reports denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }

    protected void onPermissionsGranted(int requestCode) {
    }

    protected void onPermissionsDenied(int requestCode) {
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
