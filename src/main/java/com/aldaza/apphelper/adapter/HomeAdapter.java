/*
 * Binds MovieItem posters into a RecyclerView row, sizing each item from the screen width against
 * a 1920 px design width, and drives the focus frame and zoom animations. setItems copies the
 * given items into the adapter's own list and redraws every row. onBindViewHolder then loads the
 * image, computes the base size, enlarges menu items and the focusIndex item, and attaches focus
 * and click listeners. Those listeners update focusIndex and forward events to ItemListener, so
 * setListener must be called before any item can gain focus or be clicked.
 */
package com.aldaza.apphelper.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.aldaza.apphelper.R;
import com.aldaza.apphelper.entity.MovieItem;
import com.aldaza.apphelper.utils.GlobalVolley;
import com.aldaza.apphelper.utils.ImageLoadUtils;
import com.aldaza.apphelper.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the home row of poster items. Each item grows to 1.2x its base size while focused,
 * or when it is the focusIndex item.
 */
public class HomeAdapter extends BaseAdapter<HomeAdapter.ItemViewHolder> {

    /**
     * Design-size defaults at 1920 px width; every bind overwrites width, height and scale, so
     * they only hold the values from the most recent bind.
     */
    int width = 420;
    int height = 680;
    float scale = 0f;

    /**
     * 当前获取焦点的item索引
     */
    public int focusIndex;

    /**
     * setItems fills this list in place rather than keeping the caller's list; getItemCount still
     * returns 0 if the field is set to null.
     */
    public List<MovieItem> movieItems = new ArrayList<>();
    public RequestQueue requestQueue;
    public Activity activity;
    public int displayType;

    /**
     * Read by each focus listener when the event fires, so setShowMenu takes effect without a
     * rebind.
     */
    private boolean isMenu;
    /**
     * Read once in the constructor; only screenWidth feeds the per-bind scale.
     */
    private int screenWidth, screenHeight;

    public interface ItemListener {
        void onItemFocused(View view, int pos);
        void onItemClicked(MovieItem movieItem);
    }

    /**
     * menu_imageview is made visible only for menu items and is cleared on every other bind,
     * because holders are reused.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView bgImageView;
        public ImageView menu_imageview;

        public ItemViewHolder(View view) {
            super(view);

            itemLayout = view.findViewById(R.id.itemLayout);
            bgImageView = view.findViewById(R.id.itemBgImg);
            menu_imageview = view.findViewById(R.id.menu_imageview);
        }
    }

    public class PosterTarget extends CustomTarget<Drawable> {
        public final ItemViewHolder holder;

        public PosterTarget(ItemViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {

        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }

    }

    /**
     * The screen size is captured here, so later size changes are not reflected in item sizes.
     */
    public HomeAdapter(Activity activity, int displayType) {
        super(activity);
        this.requestQueue = GlobalVolley.getRequestQueue(activity);
        this.activity = activity;
        this.displayType = displayType;
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        LogUtils.log("screenWidth====" + screenWidth + "====screenHeight : " + screenHeight);
    }

    public ItemListener listener;

    /**
     * Swaps the frame drawable on both gain and loss, but calls the listener only on gain.
     */
    public void onItemFocusChange(ItemViewHolder holder, int position, View itemView, boolean hasFocus) {
        if (hasFocus) {
            holder.itemLayout.setBackgroundResource(R.drawable.item_home);
            listener.onItemFocused(itemView, position);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.item_home_false);
        }
    }

    public void onItemClick(MovieItem movieItem) {
        listener.onItemClicked(movieItem);
    }

    public int getFocusIndex() {
        return focusIndex;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return movieItems == null ? 0 : movieItems.size();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all items and redraws every row; a null argument makes addAll throw.
     */
    public void setItems(List<MovieItem> movieItems) {
        this.movieItems.clear();
        this.movieItems.addAll(movieItems);
        notifyDataSetChanged();
    }

    public void setShowMenu(boolean showMenu) {
        this.isMenu = showMenu;
    }

    public boolean isShowMenu() {
        return isMenu;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        MovieItem movieItem = movieItems.get(position);
        ImageLoadUtils.INSTANCE().loadImageView(holder.bgImageView, movieItem.getImgUrl());
        // Example: a 1280 px wide screen gives 0.6667, so the default item becomes 280 x 453 (680
        // x 0.6667 = 453.3, truncated).
        scale = (float) screenWidth / 1920;
        LogUtils.log("scale====" + scale);
        //设置聚焦大小
        final RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams());
        width = (int) (420 * scale);
        height = (int) (680 * scale);
        // A positive picture width replaces the design size, scaled the same way; on a 1920 px
        // screen a 300 x 450 picture stays 300 x 450.
        if (movieItem.getPicSize() != null && movieItem.getPicSize().getWide() > 0) {
            width = (int) (movieItem.getPicSize().getWide() * scale);
            height = (int) (movieItem.getPicSize().getHeight() * scale);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        // This item's own base size: the fields are overwritten by the next bind, while the focus
        // animations below may run long after it.
        final int itemWidth = width;
        final int itemHeight = height;
        //设置第一个选项为默认
        if (movieItem.isMenu() || focusIndex == position) {
            if (movieItem.isMenu()) {
                holder.menu_imageview.setVisibility(View.VISIBLE);
                // The icon is a drawable resource id taken from the item.
                holder.menu_imageview.setImageDrawable(ContextCompat.getDrawable(activity, movieItem.getIconOperation()));
                holder.menu_imageview.setBackgroundResource(R.drawable.cover_bg_shape);
            } else {
                holder.menu_imageview.setVisibility(View.GONE);
                holder.menu_imageview.setImageDrawable(null);
                holder.menu_imageview.setBackground(null);
            }
            layoutParams.height = (int) (height * 1.2);
            layoutParams.width = (int) (width * 1.2);
            holder.itemLayout.setLayoutParams(layoutParams);
        } else {
            holder.menu_imageview.setVisibility(View.GONE);
            holder.menu_imageview.setImageDrawable(null);
            holder.menu_imageview.setBackground(null);
            // Reapplies the base size, which also undoes a 1.2x size left over on a recycled
            // holder.
            holder.itemLayout.setLayoutParams(layoutParams);
        }

        //焦点回调
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            // While isMenu is set, focus changes neither record focusIndex nor animate.
            if (isMenu) {
                return;
            }
            // Frames the item and tells the listener, which scrolls the focused item to the centre.
            onItemFocusChange(holder, position, view, hasFocus);
            if (hasFocus) {
                // position is the one captured at bind time; recording it here makes the next bind
                // of this row draw it enlarged.
                focusIndex = position;
                //聚焦时动画
                setViewFocus(layoutParams, holder.itemLayout, itemWidth, itemHeight);
            } else {
                //失去焦点时动画
                ValueAnimator animator = ValueAnimator.ofFloat(1.2f, 1f).setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        layoutParams.height = (int) (itemHeight * value);
                        layoutParams.width = (int) (itemWidth * value);
                        holder.itemLayout.setLayoutParams(layoutParams);
                    }
                });
                animator.setInterpolator(new OvershootInterpolator());
                animator.start();
            }
        });
        // The click forwards the item captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(movieItem);
            }
        });
    }

    /**
     * Animates the item from its base size (width x height) to 1.2x over 300 ms, changing the
     * holder's own LayoutParams object in place.
     */
    private void setViewFocus(RelativeLayout.LayoutParams params, RelativeLayout layout, int width, int height) {
        //聚焦时动画
        final ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.2f).setDuration(300);
        animator.addUpdateListener(valueAnimator -> {
            Float value = (Float) valueAnimator.getAnimatedValue();
            params.height = (int) (height * value);
            params.width = (int) (width * value);
            layout.setLayoutParams(params);
        });
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ItemViewHolder(getInflater().inflate(R.layout.item_home, parent, false));
    }
}
