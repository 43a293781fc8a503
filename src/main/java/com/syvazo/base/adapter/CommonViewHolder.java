/*
 * A row holder that looks up child views by id inside itemView on every call, then sets text or
 * loads an image through Glide; it is meant to be used from CommonAdapter.convert.
 */
package com.syvazo.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    /** Loads the image at uri into the row's ImageView with that id. */
    public void setImage(int id, String uri) {
        ImageView imageView = itemView.findViewById(id);
        // Glide is bound to the row's own context, so the load follows that context's lifecycle.
        Glide.with(itemView.getContext()).load(uri).into(imageView);
    }

    public void setText(int id, String text) {
        ((TextView) itemView.findViewById(id)).setText(text);
    }

    public View getItemView() {
        return itemView;
    }
}
