/*
 * Builds and immediately shows a full-screen PopupWindow with a six-column grid of
 * BaseApplication.appList, after appending a placeholder entry named "系统应用". That placeholder's
 * row nests a three-column grid of BaseApplication.systemAppList icons. The inner AllAppAdapter
 * binds each row and gives it a focus highlight that drives animateScale. A click on a row goes to
 * the OnAppSelectedListener, so the listener must be registered before the user clicks. The shared
 * appList is changed in place, so every other holder of that list also sees the placeholder.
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

public class AddApplicationPopupWindow {
    public Activity activity;
    public PopupWindow popupWindow;
    public OnAppSelectedListener listener;

    public AddApplicationPopupWindow(Activity activity) {
        this.activity = activity;

        // 加载布局文件
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.pop_all_application, null);
        // 创建 PopupWindow
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置 RecyclerView 适配器
        RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);
        // Removes the placeholder appended by an earlier construction before a fresh one is
        // appended at the end of the list.
        for (int i = 0; i < BaseApplication.appList.size(); i++) {
            if (BaseApplication.appList.get(i).getName().equals("系统应用")) {
                BaseApplication.appList.remove(i);
            }
        }
        // The placeholder has no icon and an empty package name; both convert and the removal loop
        // above recognise it only by this name.
        AppInfo appInfo = new AppInfo();
        appInfo.setIcon(null);
        appInfo.setName("系统应用");
        appInfo.setPackageName("");
        BaseApplication.appList.add(appInfo);
        AllAppAdapter allAppAdapter = new AllAppAdapter(activity, R.layout.all_application_two_item, BaseApplication.appList, activity);

        recyclerView.scrollToPosition(0);
        // 设置 RecyclerView 布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        recyclerView.addItemDecoration(new GridItemDecoration(30));
        recyclerView.setAdapter(allAppAdapter);


        // 设置 PopupWindow 属性
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        // 显示 PopupWindow
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    // 动画
    public void animateScale(View view, boolean isZoomIn) {
        // Zooming in runs from 1.0 to 1.2 over 300 ms with an overshoot, so the scale briefly
        // passes 1.2. Zooming out always starts from 1.2, whatever scale the view has at that
        // moment.
        if (isZoomIn) {
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.2f)
                    .setDuration(300);
            animator.addUpdateListener(animation -> growView(view, animation));
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();
        } else {
            ValueAnimator animator = ValueAnimator.ofFloat(1.2f, 1.0f)
                    .setDuration(300);
            animator.addUpdateListener(animation -> shrinkView(view, animation));
            animator.start();
        }
    }

    // 取消 PopupWindow
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public interface OnAppSelectedListener {
        void onAppSelected(AppInfo appInfo);
    }

    public void setOnAppSelectedListener(OnAppSelectedListener listener) {
        this.listener = listener;
    }

    //内部class
    public class AllAppAdapter extends CommonAdapter<AppInfo> {
        public final Activity activity;

        public AllAppAdapter(Context context, int layoutId, List<AppInfo> datas, Activity activity) {
            super(context, layoutId, datas);
            this.activity = activity;
        }

        public class NonScrollingGridLayoutManager extends GridLayoutManager {
            public NonScrollingGridLayoutManager(Context context, int spanCount) {
                super(context, spanCount);
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }

        }

        @Override
        public void convert(ViewHolder holder, AppInfo appInfo, int position) {
            LinearLayout linearLayout = holder.getView(R.id.ll_application);
            ImageView imageView = holder.getView(R.id.iv_application);
            TextView textView = holder.getView(R.id.tv_application_name);
            RecyclerView recyclerView = holder.getView(R.id.rv_application);//系统应用rv
            // The placeholder row swaps its icon for a nested grid of system app icons in three
            // columns, built with a new adapter on each bind; the non-scrolling manager keeps that
            // grid from scrolling inside the outer grid.
            if (appInfo.getName().equals("系统应用")) {
                // 设置 RecyclerView 可见
                recyclerView.setVisibility(View.VISIBLE);
                // 隐藏 ImageView
                imageView.setVisibility(View.GONE);
                SystemAppAdapter allSystemAdapter = new SystemAppAdapter(activity, R.layout.all_application_system_item, BaseApplication.systemAppList);
                // 设置 RecyclerView 布局管理器
                NonScrollingGridLayoutManager layoutManager = new NonScrollingGridLayoutManager(activity, 3);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(allSystemAdapter);
            } else {
                // Holders are recycled, so a holder that once showed the placeholder must hide its
                // nested grid and show its icon again.
                recyclerView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(appInfo.getIcon());
            }
            textView.setText(appInfo.getName());

            // Listeners are reattached on every bind, so a recycled holder acts on its current
            // appInfo and not on the one it was first bound to.
            linearLayout.setOnFocusChangeListener((v, hasFocus) -> highlightItem(holder, textView, v, hasFocus));

            linearLayout.setOnClickListener(v -> selectApp(appInfo, v));
        }

        public class SystemAppAdapter extends CommonAdapter<AppInfo> {


            public SystemAppAdapter(Context context, int layoutId, List<AppInfo> datas) {
                super(context, layoutId, datas);
            }

            @Override
            public void convert(ViewHolder holder, AppInfo appInfo, int position) {
                ImageView imageView = holder.getView(R.id.iv_application);
                imageView.setImageDrawable(appInfo.getIcon());
            }

        }

        /**
         * A focused row gets the item_app_true background and zooms in; losing focus restores
         * item_all_app_true and zooms out. The text stays white in both states.
         */
        public void highlightItem(ViewHolder holder, TextView textView, View v, boolean hasFocus) {
            if (hasFocus) {
                holder.itemView.setBackgroundResource(R.drawable.item_app_true);
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.itemView.setBackgroundResource(R.drawable.item_all_app_true);
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            animateScale(v, hasFocus);

        }

        public void selectApp(AppInfo appInfo, View v) {
            // Calls the registered listener directly and does not dismiss the popup; closing it is
            // left to the listener or to dismiss().
            listener.onAppSelected(appInfo);
        }
    }

    public void growView(View v, ValueAnimator animator) {
        // Checked on every animation frame, so an animation still running once the activity is
        // finishing stops changing the view. The same value is written to both axes.
        if (activity.isFinishing()) {
            return;
        }

        v.setScaleX((float) animator.getAnimatedValue());
        v.setScaleY((float) animator.getAnimatedValue());

    }

    public void shrinkView(View v, ValueAnimator animator) {
        if (activity.isFinishing()) {
            return;
        }

        v.setScaleX((float) animator.getAnimatedValue());
        v.setScaleY((float) animator.getAnimatedValue());

    }

}
