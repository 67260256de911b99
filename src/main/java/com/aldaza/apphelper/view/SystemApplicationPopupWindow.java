/*
 * Shows a full-screen popup grid of the apps in BaseApplication.appInfoList and reports the one
 * the user clicks. The constructor inflates the layout, binds a six-column grid adapter and shows
 * the window at once. Each item recolours itself and scales on focus through animateFocus. A click
 * passes the item to the registered AppSelectListener and then dismisses the popup.
 */
package com.aldaza.apphelper.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.entity.AppInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SystemApplicationPopupWindow {

    public PopupWindow popupWindow;
    public Activity activity;

    /**
     * The popup is visible as soon as this returns. A listener set afterwards still works, because
     * it is read only when an item is clicked.
     */
    public SystemApplicationPopupWindow(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_all_application, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter takes the shared app list directly, so the grid shows that list as it stands
        // when it binds.
        AppAdapter adapter = new AppAdapter(activity, R.layout.all_application_two_item,BaseApplication.appInfoList);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));

        recyclerView.setAdapter(adapter);

        // A spacing of 30 goes to GridItemDecoration between the grid cells.
        recyclerView.addItemDecoration(new GridItemDecoration(30));

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    /**
     * Gaining focus animates the scale from 1.0 to 1.1 over 300 ms with an overshoot, so the item
     * briefly passes 1.1 before settling. Losing focus goes from 1.1 back to 1.0 with the default
     * interpolator.
     */
    public void animateFocus(View view, boolean isFocused) {
        if (isFocused) {
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.1f).setDuration(300);
            animator.addUpdateListener(animation -> growScale(view,animation));
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();
        } else {
            ValueAnimator animator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(300);
            animator.addUpdateListener(animation ->shrinkScale(view,animation));

            animator.start();
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }

    /**
     * Binds each AppInfo to a cell, showing its icon and name, and wires focus and click on the
     * cell's container.
     */
    public class AppAdapter extends CommonAdapter<AppInfo> {
        public AppAdapter(Context context, int layoutId, List<AppInfo> data) {
            super(context, layoutId, data);
        }

        @Override
        public void convert(ViewHolder holder, AppInfo appInfo, int position) {
            LinearLayout ll_application = holder.getView(R.id.ll_application);
            ImageView iv_application = holder.getView(R.id.iv_application);
            TextView tv_application_name = holder.getView(R.id.tv_application_name);
            iv_application.setImageDrawable(appInfo.getIcon());

            tv_application_name.setText(appInfo.getName());

            // Listeners are set again on every bind, so a recycled cell always acts on its current
            // AppInfo.
            ll_application.setOnFocusChangeListener((v, hasFocus) -> updateItemFocus(holder,tv_application_name,v,hasFocus));

            ll_application.setOnClickListener(v -> selectApp(appInfo,v));
        }

        /**
         * A focused cell gets a dark label on the item_app_true background. An unfocused cell gets
         * a white label on item_all_app_true.
         */
        public void updateItemFocus(ViewHolder holder,TextView tv_application_name,View focusedView,boolean hasFocus) {

            if (hasFocus) {
                holder.itemView.setBackgroundResource(R.drawable.item_app_true);
                tv_application_name.setTextColor(activity.getResources().getColor(R.color.black));
            } else {
                holder.itemView.setBackgroundResource(R.drawable.item_all_app_true);
                tv_application_name.setTextColor(activity.getResources().getColor(R.color.white));
            }

            // 应用缩放动画
            animateFocus(focusedView,hasFocus);
        }

        /**
         * setAppSelectListener must have been called before any click, because the listener is
         * invoked without a null check.
         */
        public void selectApp(AppInfo appInfo, View view) {
            // 返回选中应用数据
            // 关闭弹窗
            listener.onAppSelected(appInfo);
            dismiss();
        }

    }
    /**
     * Updates from a running animator are ignored once the activity is finishing. Without a
     * cancel, the animator keeps running, but the view is no longer changed.
     */
    public void growScale(View view,ValueAnimator animator) {
        if (activity.isFinishing()){
            return;
        }
        view.setScaleX((Float) animator.getAnimatedValue());
        view.setScaleY((Float) animator.getAnimatedValue());
    }

    public void shrinkScale(View view,ValueAnimator animator) {
        if (activity.isFinishing()){
            return;
        }
        view.setScaleX((Float) animator.getAnimatedValue());
        view.setScaleY((Float) animator.getAnimatedValue());
    }

    /**
     * Set through setAppSelectListener and invoked from selectApp.
     */
    public AppSelectListener listener;

    public void setAppSelectListener(AppSelectListener listener) {
        this.listener = listener;
    }

    public interface AppSelectListener {
        void onAppSelected(AppInfo appInfo);
    }

}
