/*
 * Shows the market's top apps, loading a title and three images for each row, and marks installed
 * apps that have a newer market version with an update badge. The adapter keeps the caller's list
 * itself rather than a copy. Focus gains and losses, and clicks, are forwarded to
 * OnItemActionListener, so setOnItemActionListener must be called before any row can gain focus or
 * be clicked.
 */
package com.aldaza.apphelper.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.entity.ApplicationMarket;
import com.aldaza.apphelper.utils.AppUtils;
import com.aldaza.apphelper.utils.ImageLoadUtils;
import com.aldaza.apphelper.view.MyProgressCircle;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the market's top app row. Focus and click events are forwarded to the
 * OnItemActionListener.
 */
public class MarketTopAdapter extends BaseAdapter<MarketTopAdapter.AdapterHolder> {

    /**
     * The constructor replaces this initial list with the caller's list; a null list shows no
     * rows.
     */
    public List<ApplicationMarket.DataBean.AppListBean> appList = new ArrayList<>();

    public OnItemActionListener listener;
    public Activity activity;

    public interface OnItemActionListener {
        /**
         * Called on both gain and loss, with the row's oneHeightLayout as the second view.
         */
        void onItemFocus(View view, View apkinfoLayout, int pos, boolean hasFocus);

        /**
         * updateVisible is true when the update badge was showing at the moment of the click.
         */
        void onAppClick(ApplicationMarket.DataBean.AppListBean appItemModel, MyProgressCircle myProgressCircle, int pos, boolean updateVisible);
    }

    public class AdapterHolder extends RecyclerView.ViewHolder {
        public ImageView appImage;
        public MyProgressCircle progressCircle;
        public TextView titleText;
        public ImageView sloganImage;
        public ImageView logoImage;
        public RelativeLayout oneHeightLayout;
        public ImageView updateImage;

        public AdapterHolder(View view) {
            super(view);

            appImage = view.findViewById(R.id.applicationImg);
            progressCircle = view.findViewById(R.id.circleProgressBar);
            titleText = view.findViewById(R.id.titleTv);
            sloganImage = view.findViewById(R.id.sloganImg);
            logoImage = view.findViewById(R.id.logoImg);
            oneHeightLayout = view.findViewById(R.id.oneHightLayout);
            updateImage = view.findViewById(R.id.updateImg);
        }
    }

    public MarketTopAdapter(Activity activity, List<ApplicationMarket.DataBean.AppListBean> appList) {
        super(activity);
        this.appList = appList;
        this.activity = activity;
    }

    /**
     * Forwards every focus change without changing any view itself.
     */
    public void onItemFocusChange(AdapterHolder holder, int pos, View itemView, boolean hasFocus) {
        listener.onItemFocus(itemView, holder.oneHeightLayout, pos, hasFocus);
    }

    /**
     * Hands the listener this row's MyProgressCircle together with the app and its position.
     */
    public void onItemClick(ApplicationMarket.DataBean.AppListBean appItemModel, AdapterHolder holder, int pos, View itemView, boolean updateVisible) {
        listener.onAppClick(appItemModel, holder.progressCircle, pos, updateVisible);
    }


    @Override
    public int getItemCount() {
        return appList == null ? 0 : appList.size();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final AdapterHolder holder, final int pos) {

        final ApplicationMarket.DataBean.AppListBean appItemModel = appList.get(pos);
        holder.titleText.setText(appItemModel.getTitle());
        ImageLoadUtils utils = ImageLoadUtils.INSTANCE();
        utils.loadRoundedImageView(holder.appImage, appItemModel.getImgUrl());
        utils.loadImageView(holder.logoImage, appItemModel.getIconUrl());
        utils.loadRoundedImageView(holder.sloganImage, appItemModel.getWordImg());

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            onItemFocusChange(holder, pos, view, hasFocus);
        });
        holder.itemView.setOnClickListener(v -> {
            // Reads the badge as the last bind left it, so the click reports the update state
            // shown on screen.
            if (holder.updateImage.getVisibility() == View.VISIBLE) {
                onItemClick(appItemModel, holder, pos, v, true);
            } else {
                onItemClick(appItemModel, holder, pos, v, false);
            }
        });
        // A badge appears only if the app is installed and the market version is higher than the
        // installed versionCode: market 12 over installed 10 shows it, while equal versions or an
        // app that is not installed hide it.
        boolean isAppInstalled = AppUtils.isPackageInstalled(appItemModel.getPackageName());
        int versionCode = AppUtils.getVersionCodeQuietly(activity, appItemModel.getPackageName());
        if (isAppInstalled && appItemModel.getVersion() > versionCode) {
            holder.updateImage.setVisibility(View.VISIBLE);
        } else {
            // Both branches set visibility because a recycled holder may still show the previous
            // row's badge.
            holder.updateImage.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public AdapterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false; RecyclerView attaches the row.
        return new AdapterHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_market_top, viewGroup, false));
    }
}
