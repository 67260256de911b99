/*
 * Adapts a list to a RecyclerView through subclass hooks: the view type of each position comes
 * from getDefaultItemViewType (0 unless overridden), the holder from createDefaultViewHolder, and
 * binding hands the item at that position to convert. The count is data's size.
 */
package com.aldaza.apphelper.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items: the view type of a position comes from
 * getDefaultItemViewType, its holder from createDefaultViewHolder, and convert binds the item.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public List<T> data;

    public BaseQuickAdapter(List<T> data) {
        // Null becomes an empty list; any other list is kept by reference, not copied.
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    public abstract K createDefaultViewHolder(ViewGroup parent, int viewType);

    public int getDefaultItemViewType(int position) {
        return 0;
    }

    /**
     * The object is a plain BaseViewHolder, so the cast holds only where K is BaseViewHolder
     * itself.
     */
    @SuppressWarnings("unchecked")
    public K createBaseViewHolder(ViewGroup parent, int layoutId) {
        return (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return getDefaultItemViewType(position);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDefaultViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
