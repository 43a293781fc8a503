/*
 * Screen that edits one photo by changing settings on a PhotoProcessor and reprocessing after each
 * change. Button clicks, threshold node taps, background items delivered over EventBus and the
 * photo and color pickers each set a processor option and then call processAsync with photoPath.
 * Every run therefore starts from the unchanged source while the options build up in the
 * processor. The processor reports back through the ProcessListener methods, which show or hide a
 * loading dialog and, on success, store and preview the output file. updateButtons keeps the icons
 * and the threshold selection in line with the processor state.
 */
package com.syvazo.camera.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvazo.base.ui.BaseActivity;
import com.syvazo.camera.R;
import com.syvazo.camera.adapter.BackgroundAdapter;
import com.syvazo.camera.model.SourceHolder;
import com.syvazo.camera.entity.BackgroundItem;
import com.syvazo.camera.processing.PhotoProcessor;
import com.syvazo.camera.view.dialog.LoadingDialog;
import com.syvazo.camera.view.dialog.color.ColorPickerDialog;
import com.syvazo.camera.widget.node.NodeItemView;
import com.syvazo.camera.widget.node.NodeViewList;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.Album;

import java.util.ArrayList;
import java.util.List;

import me.kareluo.intensify.image.IntensifyImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditActivity extends BaseActivity implements PhotoProcessor.ProcessListener {
    @BindView(R.id.edit_lv_background)
    RecyclerView mLvBackground;
    @BindView(R.id.edit_iv_invert)
    ImageView mIvInvert;
    @BindView(R.id.edit_iv_threshold)
    ImageView mIvThreshold;
    @BindView(R.id.edit_iv_threshold_auto)
    ImageView mIvThresholdAuto;
    @BindView(R.id.edit_node_list_threshold)
    NodeViewList<Integer> nodeViewList;
    @BindView(R.id.edit_image_preview)
    IntensifyImageView mImageView;

    /**
     * Source photo from the launching intent; every processing run reads this path, never the
     * previous output.
     */
    private String photoPath;

    private BackgroundAdapter backgroundAdapter;

    private PhotoProcessor editPresenter;

    private LoadingDialog loadingDialog;

    private ColorPickerDialog colorDialog;

    /**
     * Latest processed output file, null until onImageReady first succeeds; the save button
     * refuses to continue while it is null.
     */
    private String savedPath;

    @OnClick({
            R.id.edit_btn_back,
            R.id.edit_btn_save,
            R.id.edit_btn_photo,
            R.id.edit_btn_invert,
            R.id.edit_btn_color,
            R.id.edit_btn_threshold,
            R.id.edit_btn_threshold_auto,
    })
    public void onBtnClick(View view) {
        // Every branch reaches updateButtons below, so the icons reflect the processor state after
        // any click, even after back calls finish.
        switch (view.getId()) {
            case R.id.edit_btn_back:
                finish();
                break;
            // The processed file path goes to SaveActivity under the same extra key that
            // SaveActivity reads in onInit.
            case R.id.edit_btn_save:
                if (savedPath == null) {
                    showToast("no image can save");
                } else {
                    Intent intent = new Intent(this, SaveActivity.class);
                    intent.putExtra("EXTRA_PATH", savedPath);
                    startActivity(intent);
                }
                break;
            case R.id.edit_btn_photo:
                pickPhoto();
                break;
            // Flips inversion and reprocesses from the original photo, so pressing twice returns
            // to the non-inverted result.
            case R.id.edit_btn_invert:
                editPresenter.setInverted(!editPresenter.isInverted());
                editPresenter.processAsync(photoPath);
                break;
            case R.id.edit_btn_color:
                showColorDialog();
                break;
            // Shows or hides the manual threshold node list. If automatic binarization was on, it
            // is turned off and the threshold is reset to 80, the first node value, before
            // reprocessing. If it was off, only the list visibility changes and no reprocess runs.
            case R.id.edit_btn_threshold:
                if (nodeViewList.getVisibility() != View.VISIBLE) {
                    nodeViewList.setVisibility(View.VISIBLE);
                } else {
                    nodeViewList.setVisibility(View.GONE);
                }
                if (editPresenter.isBinarizationEnabled()) {
                    editPresenter.setBinarizationEnabled(false);
                    editPresenter.setThreshold(80);
                    editPresenter.processAsync(photoPath);
                }
                break;
            // Toggles automatic binarization; switching it off also resets the threshold to 80,
            // and both directions reprocess.
            case R.id.edit_btn_threshold_auto:
                editPresenter.setBinarizationEnabled(!editPresenter.isBinarizationEnabled());
                if (!editPresenter.isBinarizationEnabled()) {
                    editPresenter.setThreshold(80);
                }
                editPresenter.processAsync(photoPath);
                break;
            default:
                break;
        }
        updateButtons();
    }

    /**
     * Derives each icon from the current state, so it can only run once editPresenter exists.
     */
    private void updateButtons() {
        if (editPresenter.isBinarizationEnabled()) {
            mIvThresholdAuto.setImageResource(R.drawable.ic_auto_active);
        } else {
            mIvThresholdAuto.setImageResource(R.drawable.ic_auto_nor);
        }

        if (editPresenter.isInverted()) {
            mIvInvert.setImageResource(R.drawable.ic_invert_active);
        } else {
            mIvInvert.setImageResource(R.drawable.ic_invert_nor);
        }

        // While the node list is hidden, makes sure one node stays checked so the list shows a
        // selection when reopened. Example: if no node is checked, the first child, bound to 80 in
        // initViews, becomes checked.
        if (nodeViewList.getVisibility() != View.VISIBLE) {
            boolean hasItemSelected = false;
            for (int i = 0; i < nodeViewList.getChildCount(); i++) {
                View child = nodeViewList.getChildAt(i);
                if (child instanceof NodeItemView) {
                    if (((NodeItemView) child).isChecked()) {
                        hasItemSelected = true;
                        break;
                    }
                }
            }
            if (!hasItemSelected) {
                // getChildAt returns null on an empty list, which the null check covers.
                NodeItemView view = (NodeItemView) nodeViewList.getChildAt(0);
                if (view != null) {
                    view.setChecked(true);
                }
            }

            mIvThreshold.setImageResource(R.drawable.ic_threshold_nor);
        } else {
            mIvThreshold.setImageResource(R.drawable.ic_threshold_active);
        }
    }

    private void pickPhoto() {

        Widget widget = Widget.newDarkBuilder(this)
                .statusBarColor(getResources().getColor(R.color.base_colorPrimaryDark))
                .toolBarColor(getResources().getColor(R.color.base_colorPrimaryDark))
                .build();

        // Several images can be picked, but only the first result becomes the watermark file; an
        // empty result changes nothing.
        Album.image(this)
                .multipleChoice()
                .columnCount(3)
                .widget(widget)
                .camera(false)
                .onResult(new com.yanzhenjie.album.Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(ArrayList<AlbumFile> result) {
                        if (result.size() != 0) {
                            editPresenter.setWatermarkFile(result.get(0).getPath());
                            // Reprocessing is posted to run one second later through a Handler
                            // bound to the calling thread's looper, rather than starting at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editPresenter.processAsync(photoPath);
                                }
                            }, 1000);
                        }
                    }
                })
                .start();
    }

    private void showColorDialog() {
        // The dialog is built once, starting at white, and then reused, so its listener is
        // attached only once; each selected color is applied and reprocessed.
        if (colorDialog == null) {
            colorDialog = new ColorPickerDialog(this, Color.WHITE);
            colorDialog.setOnColorSelectedListener(new ColorPickerDialog.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    editPresenter.setWatermarkColor(color);
                    editPresenter.processAsync(photoPath);
                }
            });
        }
        colorDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void onInit(Bundle data) {
        super.onInit(data);
        setToolbarVisible(false);
        // Same extra key that MainActivity.openEdit writes; photoPath is null when the intent
        // lacks it.
        photoPath = getIntent().getStringExtra("intent_extra_photo_path");
    }

    @Override
    protected void initViews() {
        backgroundAdapter = new BackgroundAdapter(this, R.layout.item_background);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mLvBackground.setLayoutManager(layoutManager);
        mLvBackground.setAdapter(backgroundAdapter);

        // Threshold choices in display order; 80 here matches the reset value used by the
        // threshold buttons.
        nodeViewList.setNodeViewDatas(new Integer[]{
                80,
                120,
                150,
                180,
        });

        // Tapping a node selects its threshold: every node is unchecked and the tapped one
        // checked, keeping a single selection. A manual choice overrides automatic binarization,
        // so that mode is switched off and the icons refreshed here, because this path does not go
        // through onBtnClick. A node with no bound value is ignored.
        nodeViewList.setCallBack(new NodeViewList.NodeItemClickListener<Integer>() {
            @Override
            public void onItemClick(NodeItemView<Integer> view) {
                Integer data = view.getBindData();
                if (data != null) {
                    editPresenter.setThreshold(data);

                    for (int i = 0; i < nodeViewList.getChildCount(); i++) {
                        View child = nodeViewList.getChildAt(i);
                        if (child instanceof NodeItemView) {
                            ((NodeItemView) child).setChecked(false);
                        }
                    }
                    view.setChecked(true);

                    if (editPresenter.isBinarizationEnabled()) {

                        editPresenter.setBinarizationEnabled(false);
                        updateButtons();
                    }

                    editPresenter.processAsync(photoPath);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // editPresenter is created only when absent, so a repeated initData keeps the existing
        // processor and its settings. updateButtons must follow creation because it reads
        // processor state.
        initBackgrounds();
        if (editPresenter == null) {
            initPresenter();
            updateButtons();
        }

        // The preview shows the unprocessed photo until the first onImageReady replaces it.
        mImageView.setImage(photoPath);

        // Registration enables onBgItemClick; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void initBackgrounds() {
        // Each item pairs an image file name with a label; the adapter shows them in a horizontal
        // strip.
        List<BackgroundItem> backgrounds = new ArrayList<>();
        backgrounds.add(new BackgroundItem("word.jpg", "word"));
        backgrounds.add(new BackgroundItem("forest.jpg", "forest"));
        backgrounds.add(new BackgroundItem("starry.png", "starry"));
        backgrounds.add(new BackgroundItem("galaxy.jpg", "galaxy"));
        backgrounds.add(new BackgroundItem("ocean.jpg", "ocean"));
        backgrounds.add(new BackgroundItem("sky.jpg", "sky"));
        backgroundAdapter.setData(backgrounds);
        backgroundAdapter.refresh();
    }

    /**
     * Background taps arrive as SourceHolder events on the main thread; they are ignored while
     * there is no source photo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBgItemClick(SourceHolder data) {
        if (photoPath != null) {
            // set background
            editPresenter.setWatermarkAsset(data.getImage().getImagePath());
            // start process
            editPresenter.processAsync(photoPath);
        }
    }

    /**
     * The activity listens to its own processor, so the three callbacks below receive the outcome
     * of every run.
     */
    private void initPresenter() {
        editPresenter = new PhotoProcessor(this);
        editPresenter.setProcessListener(this);
    }

    @Override
    public void onLoading(PhotoProcessor processor) {
        // One dialog instance is created lazily and reused, then shown again at the start of each
        // run.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.show(getFragmentManager(), "LoadingDialog");
    }

    @Override
    public void onError(PhotoProcessor processor) {
        // savedPath keeps the previous successful output, so saving still uses the last good
        // image.
        showToast("error");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onImageReady(PhotoProcessor processor, String filePath) {
        // Storing the output enables the save button and replaces the preview with the processed
        // image.
        savedPath = filePath;
        mImageView.setImage(savedPath);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration done in initData.
        EventBus.getDefault().unregister(this);
    }
}
