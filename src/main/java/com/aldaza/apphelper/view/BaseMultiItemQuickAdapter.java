/*
 * Adapter base that maps each item's type to a layout id registered through addItemType, and
 * inflates every holder from the layout of its type.
 */
package com.aldaza.apphelper.view;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.aldaza.apphelper.adapter.BaseQuickAdapter;
import com.aldaza.apphelper.adapter.BaseViewHolder;

import java.util.List;

/**
 * @功能描述: 多条目适配器基类
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    /**
     * layouts indexed with their types
     */
    public SparseIntArray layoutTypes;

    /**
     * @功能描述: 根据viewType创建对应布局的ViewHolder
     */
    @Override
    public K createDefaultViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutId(viewType));
    }

    /**
     * @param type   布局类型
     * @param layout 表示当前布局类型对应的布局id
     * @功能描述: 根据type类型添加对应布局
     */
    public void addItemType(int type, int layout) {
        // The map is created lazily, so getLayoutId needs at least one addItemType call before any
        // holder is created.
        if (layoutTypes == null) {
            layoutTypes = new SparseIntArray();
        }
        layoutTypes.put(type, layout);
    }

    /**
     * @功能描述: 获取对应的布局id
     */
    public final int getLayoutId(int viewType) {
        // A type that was never registered yields -404, which createDefaultViewHolder then passes
        // on as the layout id.
        return layoutTypes.get(viewType, -404);
    }

    @Override
    public int getDefaultItemViewType(int position) {
        T item = data.get(position);
        if (item != null) {
            return item.getItemType();
        }
        // A null item reports type -255, which maps to a layout only if that type was registered.
        return -255;
    }

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }
}
