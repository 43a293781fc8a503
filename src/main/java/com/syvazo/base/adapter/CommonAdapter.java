/*
 * A RecyclerView adapter over one list of items in which every row inflates the same layout.
 * onCreateViewHolder wraps each inflated row in a CommonViewHolder. onBindViewHolder hands the
 * holder, the item and its position to the subclass's convert. The whole list is swapped by
 * setData and only shows once refresh tells RecyclerView that everything changed.
 */
package com.syvazo.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows all use one layout. Subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    private final Context context;
    private final int layoutId;
    private List<T> data = new ArrayList<>();

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /** Takes the new rows; refresh shows them. */
    public void setData(List<T> data) {
        // The list is stored as given, not copied, so the caller's later edits to it change what
        // getItemCount and binding see; call refresh after either.
        this.data = data;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot applies the parent's layout params to the row but leaves
        // adding the view to RecyclerView.
        return new CommonViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public abstract void convert(CommonViewHolder holder, T item, int position);
}
