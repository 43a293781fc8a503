/*
 * Connects EditActivity to its inflated layout. Six views are looked up by id and written into the
 * activity's fields. Seven buttons get click listeners that all forward to onBtnClick, which
 * dispatches on the clicked view's id. The button views are kept in fields so that unbind can
 * later detach their listeners; unbind may run only once and clears both the activity's view
 * fields and the held buttons.
 */
package com.syvazo.camera.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvazo.camera.R;
import com.syvazo.camera.widget.node.NodeViewList;

import me.kareluo.intensify.image.IntensifyImageView;

public class EditActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private EditActivity target;

  private View colorButton;

  private View invertButton;

  private View photoButton;

  private View thresholdButton;

  private View thresholdAutoButton;

  private View backButton;

  private View saveButton;

  public EditActivity_ViewBinding(final EditActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail when the layout lacks the id or the view has another type, so the
    // layout and the activity fields must stay in step.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.edit_image_preview, "field 'mImageView'", IntensifyImageView.class);
    target.mLvBackground = Utils.findRequiredViewAsType(source, R.id.edit_lv_background, "field 'mLvBackground'", RecyclerView.class);
    target.mIvInvert = Utils.findRequiredViewAsType(source, R.id.edit_iv_invert, "field 'mIvInvert'", ImageView.class);
    target.mIvThreshold = Utils.findRequiredViewAsType(source, R.id.edit_iv_threshold, "field 'mIvThreshold'", ImageView.class);
    target.mIvThresholdAuto = Utils.findRequiredViewAsType(source, R.id.edit_iv_threshold_auto, "field 'mIvThresholdAuto'", ImageView.class);
    target.nodeViewList = Utils.findRequiredViewAsType(source, R.id.edit_node_list_threshold, "field 'nodeViewList'", NodeViewList.class);
    view = Utils.findRequiredView(source, R.id.edit_btn_color, "method 'onBtnClick'");
    colorButton = view;
    // The debouncing listener drops repeat taps that arrive before the previous click has been
    // handled. It then passes the clicked view so onBtnClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_btn_invert, "method 'onBtnClick'");
    invertButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_btn_photo, "method 'onBtnClick'");
    photoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_btn_threshold, "method 'onBtnClick'");
    thresholdButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_btn_threshold_auto, "method 'onBtnClick'");
    thresholdAutoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_btn_back, "method 'onBtnClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_btn_save, "method 'onBtnClick'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    EditActivity target = this.target;
    // A second call throws here instead of touching the already cleared button fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view hierarchy.
    target.mImageView = null;
    target.mLvBackground = null;
    target.mIvInvert = null;
    target.mIvThreshold = null;
    target.mIvThresholdAuto = null;
    target.nodeViewList = null;

    // Each listener is removed before its field is cleared, so a view that outlives the binding no
    // longer calls into the activity.
    colorButton.setOnClickListener(null);
    colorButton = null;
    invertButton.setOnClickListener(null);
    invertButton = null;
    photoButton.setOnClickListener(null);
    photoButton = null;
    thresholdButton.setOnClickListener(null);
    thresholdButton = null;
    thresholdAutoButton.setOnClickListener(null);
    thresholdAutoButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
  }
}
