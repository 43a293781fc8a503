/*
 * Binds MainActivity to its layout. The camera view and three image buttons go into the activity's
 * fields. Four buttons, including the album button, which has no field, forward clicks to
 * onBtnClick through debouncing listeners. unbind, allowed once, clears the fields and removes the
 * listeners.
 */
package com.syvazo.camera.view.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvazo.camera.R;
import com.syvazo.camera.camera.CameraView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View cameraButton;

  private View flashButton;

  private View captureButton;

  private View albumButton;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.main_camera_view, "field 'mCameraView'", CameraView.class);
    // One lookup serves both the field and the click binding; castView then checks that the view
    // is an ImageButton and fails when the layout uses another type.
    view = Utils.findRequiredView(source, R.id.main_btn_camera, "field 'mBtnCamera' and method 'onBtnClick'");
    target.mBtnCamera = Utils.castView(view, R.id.main_btn_camera, "field 'mBtnCamera'", ImageButton.class);
    cameraButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_btn_flash, "field 'mBtnFlash' and method 'onBtnClick'");
    target.mBtnFlash = Utils.castView(view, R.id.main_btn_flash, "field 'mBtnFlash'", ImageButton.class);
    flashButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_btn_capture, "field 'mBtnCapture' and method 'onBtnClick'");
    target.mBtnCapture = Utils.castView(view, R.id.main_btn_capture, "field 'mBtnCapture'", ImageButton.class);
    captureButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
    // The album button is needed only for its click, so it is bound without a field.
    view = Utils.findRequiredView(source, R.id.main_btn_album, "method 'onBtnClick'");
    albumButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.mBtnCamera = null;
    target.mBtnFlash = null;
    target.mBtnCapture = null;

    // Listeners are detached before the held views are dropped, so a surviving view no longer
    // reaches the activity.
    cameraButton.setOnClickListener(null);
    cameraButton = null;
    flashButton.setOnClickListener(null);
    flashButton = null;
    captureButton.setOnClickListener(null);
    captureButton = null;
    albumButton.setOnClickListener(null);
    albumButton = null;
  }
}
