/*
 * Full-screen dialog that lists BaseApplication.systemAppList in a six-column grid and launches
 * the chosen app. onCreate sets up the window and the grid. AppGridAdapter binds each row, gives
 * it a focus highlight that drives the dialog's animateScale, and on click starts the package's
 * launch intent through the activity. growView and shrinkView write the animated scale until the
 * activity is finishing, and the back key dismisses the dialog.
 */
package com.aldaza.apphelper.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.entity.AppInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ApplicationPopupWindow extends Dialog {
    public Activity activity;

    public ApplicationPopupWindow(Context context, Activity activity) {
        super(context, R.style.CustomDialogStyle);
        this.activity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes ahead
        // of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置窗口大小
        setContentView(R.layout.pop_all_application);
        // Width and height are forced to match the parent so the dialog covers the whole screen
        // instead of wrapping its layout.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // 设置 RecyclerView 适配器
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        AppGridAdapter appGridAdapter = new AppGridAdapter(activity, R.layout.all_pop_application_item, BaseApplication.systemAppList);
        // 设置 RecyclerView 布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        recyclerView.addItemDecoration(new GridItemDecoration(30));
        recyclerView.setAdapter(appGridAdapter);

    }

    public class AppGridAdapter extends CommonAdapter<AppInfo> {

        public AppGridAdapter(Context context, int layoutId, List<AppInfo> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, AppInfo appInfo, int position) {

            LinearLayout linearLayout = holder.getView(R.id.ll_application);
            TextView textView = holder.getView(R.id.tv_application_name);
            ImageView imageView = holder.getView(R.id.iv_application);

            imageView.setImageDrawable(appInfo.getIcon());
            textView.setText(appInfo.getName());

            // Reattached on each bind, so a recycled row reacts with its current appInfo.
            linearLayout.setOnFocusChangeListener((v, hasFocus) -> highlightItem(holder, textView, v, hasFocus));

            linearLayout.setOnClickListener(v -> launchApp(textView, appInfo, v));
        }



        /**
         * A focused row gets the item_app_true background and zooms in; losing focus restores
         * item_all_app_true and zooms out. The text is white either way.
         */
        public void highlightItem(ViewHolder holder, TextView textView, View v, boolean hasFocus) {
            if (hasFocus) {
                holder.itemView.setBackgroundResource(R.drawable.item_app_true);
                textView.setTextColor(activity.getApplication().getResources().getColor(R.color.white));
            } else {
                holder.itemView.setBackgroundResource(R.drawable.item_all_app_true);
                textView.setTextColor(activity.getApplication().getResources().getColor(R.color.white));
            }
            animateScale(v, hasFocus);
        }
        /**
         * getLaunchIntentForPackage returns null for a package without a launcher entry; such a
         * package is not started.
         */
        public void launchApp(TextView textView, AppInfo appInfo, View v) {
            // Sets the same white text color both highlight states use, then looks up the
            // package's launcher entry.
            textView.setTextColor(activity.getApplication().getResources().getColor(R.color.white));
            // 启动应用
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and closes the dialog; every other key falls through to the
        // default Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void animateScale(View view, boolean isZoomIn) {
        // Zoom in goes from 1.0 to 1.2 in 300 ms with an overshoot; zoom out always restarts at
        // 1.2 and returns to 1.0 without the overshoot interpolator.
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

    public void growView(View v, ValueAnimator animator) {
        // Returns early on each frame once the activity is finishing, which leaves the view at its
        // last scale.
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
