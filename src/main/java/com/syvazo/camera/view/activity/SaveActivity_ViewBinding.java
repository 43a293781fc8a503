/*
 * Connects SaveActivity's views: the constructor assigns the hint and photo fields and wires both
 * buttons to onBtnClick, and unbind undoes all of it. The two buttons are kept in fields so their
 * listeners can be removed later. Unbinding may happen at most once.
 */
package com.syvazo.camera.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvazo.camera.R;
import com.syvazo.camera.widget.RoundImageView;

/**
 * Binds SaveActivity's hint and photo and routes both buttons to onBtnClick.
 */
public class SaveActivity_ViewBinding implements Unbinder {
  private SaveActivity target;

  private View backButton;

  private View takePhotoButton;

  public SaveActivity_ViewBinding(final SaveActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field description when the id is missing from
    // the layout or the view has another type.
    target.mTvHint = Utils.findRequiredViewAsType(source, R.id.save_tv_hint, "field 'mTvHint'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.save_iv_photo, "field 'mImageView'", RoundImageView.class);
    view = Utils.findRequiredView(source, R.id.save_btn_back, "method 'onBtnClick'");
    backButton = view;
    // The debouncing listener drops a click that follows the previous one too quickly, so a double
    // tap reaches onBtnClick once. onBtnClick tells the two buttons apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_btn_take_photo, "method 'onBtnClick'");
    takePhotoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SaveActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvHint = null;
    target.mImageView = null;

    backButton.setOnClickListener(null);
    backButton = null;
    takePhotoButton.setOnClickListener(null);
    takePhotoButton = null;
  }
}
