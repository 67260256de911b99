/*
 * Enum singleton, reached through its constant or INSTANCE(), that loads URLs into ImageViews with
 * Glide. It always uses the application context, so requests follow the app's lifecycle rather
 * than a screen's. It also converts dp to px.
 */
package com.aldaza.apphelper.utils;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.aldaza.apphelper.base.BaseApplication;

public enum ImageLoadUtils {
    ImageLoadUtils;

    public static ImageLoadUtils INSTANCE() {
        return ImageLoadUtils;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10.5 dp at density 2.0 gives
        // 21.5, which becomes 21.
        return (int) (dpValue * scale + 0.5f);
    }

    public void init(Context application) {
    }

    public void loadRoundedImageView(ImageView imageView, String url) {
        // CenterCrop runs before RoundedCorners, so the image is cropped to the view first and
        // then rounded. In the reverse order the crop would cut the rounded corners away.
        RequestOptions options = new RequestOptions();
        //圆角
        options.transform(new CenterCrop(),
                new RoundedCorners(ConvertUtils.dp2px(8)))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(BaseApplication.appContext).load(url).apply(options).into(imageView);
    }

    public void loadCircleImageView(ImageView imageView, String url) {
        Glide.with(BaseApplication.appContext).load(url).transform(new CircleCrop()).into(imageView);
    }

    public void loadImageView(ImageView imageView, String url) {
        Glide.with(BaseApplication.appContext).load(url).into(imageView);
    }
}
