/*
 * Binds each BackgroundItem to a list row by loading its image from the app's assets and showing
 * its name. Tapping a row posts a SourceHolder wrapping that item on the default EventBus, so a
 * subscriber elsewhere receives the selection instead of the adapter handling it.
 */
package com.syvazo.camera.adapter;

import android.content.Context;
import android.view.View;

import com.syvazo.base.adapter.CommonAdapter;
import com.syvazo.base.adapter.CommonViewHolder;
import com.syvazo.camera.R;
import com.syvazo.camera.entity.BackgroundItem;
import com.syvazo.camera.model.SourceHolder;

import org.greenrobot.eventbus.EventBus;

public class BackgroundAdapter extends CommonAdapter<BackgroundItem> {
    public BackgroundAdapter(Context context, int res) {
        super(context, res);
    }

    @Override
    public void convert(CommonViewHolder holder, BackgroundItem item, int position) {
        holder.setImage(R.id.item_background_image, "file:///android_asset/"+item.getImagePath());
        holder.setText(R.id.item_background_name, item.getName());

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SourceHolder(item));
            }
        });
    }
}
