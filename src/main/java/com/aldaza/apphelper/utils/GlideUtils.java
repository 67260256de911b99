/*
 * Wraps Glide with preset request options for loading images into ImageViews, plus one Bitmap
 * helper that builds a flipped copy of an image's lower half. Most loaders share one recipe: skip
 * the memory cache, cache everything on disk, decode at source size and prefer RGB_565. They
 * differ in transforms, target size and what is shown on failure. loadImageKeepCache and load keep
 * the memory cache on.
 */
package com.aldaza.apphelper.utils;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.aldaza.apphelper.R;

public class GlideUtils {
    public static Bitmap createReflection(Bitmap originalImage, int reflectionGap) {
        int originalImageWidth = originalImage.getWidth();
        int originalImageHeight = originalImage.getHeight();
        Matrix matrix = new Matrix();
        // A y-scale of -1 flips the strip vertically. The source is the lower half: for a 200x101
        // image, rows 50 to 99, giving a flipped 200x50 strip.
        matrix.setScale(1.0f, -1.0f);
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, originalImageHeight / 2, originalImageWidth, originalImageHeight / 2, matrix, false);
        // The output has the original size and starts fully transparent; the original image itself
        // is never drawn into it.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(originalImageWidth, originalImageHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmapWithReflection);
        // The strip is drawn at height/2 minus reflectionGap, so a height of 100 and a gap of 4
        // place it at y = 46. A larger gap moves it up.
        canvas.drawBitmap(reflectionImage, 0.0f, (originalImageHeight / 2) - reflectionGap, null);
        paint.setShader(new LinearGradient(0.0f, bitmapWithReflection.getHeight(), 0.0f, bitmapWithReflection.getHeight(), 1895825407, 16777215, Shader.TileMode.MIRROR));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0.0f, originalImageHeight, originalImageWidth, bitmapWithReflection.getHeight(), paint);
        return bitmapWithReflection;
    }

    public static void loadResImage(Context context, ImageView view, int id) {
        Glide.with(context).load(id).into(view);
    }

    public static void loadDrawable(Context context, ImageView view, Drawable drawable) {
        Glide.with(context).load(drawable).into(view);
    }

    public static void loadImageOriginal(Context c, ImageView iv, String url) {
        RequestOptions rOp = new RequestOptions();
        // With the memory cache skipped, each display decodes again from disk.
        // DiskCacheStrategy.ALL keeps both the source data and the decoded result there.
        rOp.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                //原始大小
                .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                //16位图加载  RGB565 比 ARGB8888 的内存消耗要小
                .format(DecodeFormat.PREFER_RGB_565);
        Glide.with(c).load(url).apply(rOp).into(iv);
    }

    public static void loadRoundedImage(Context c, ImageView iv, String url) {
        RequestOptions rOp = new RequestOptions();
        rOp.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                //原始大小
                .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                //16位图加载  RGB565 比 ARGB8888 的内存消耗要小
                .format(DecodeFormat.PREFER_RGB_565);
        // rOp sets no transformation, so applying it after transform keeps the rounded corners.
        // The 4 dp radius becomes 8 px on a density-2 screen.
        Glide.with(c).load(url).transform(new RoundedCorners(ConvertUtils.dp2px(4))).apply(rOp).into(iv);
    }

    public static void loadImageSimple(Context c, ImageView iv, String url) {
        RequestOptions rOp = new RequestOptions();
        rOp.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                //原始大小
                .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                //16位图加载  RGB565 比 ARGB8888 的内存消耗要小
                .format(DecodeFormat.PREFER_RGB_565);
        // Same options and result as loadImageOriginal.
        Glide.with(c).load(url).apply(rOp).into(iv);
    }

    //保留内存缓存
    public static void loadImageKeepCache(Context c, ImageView iv, String url) {
        RequestOptions rOp = new RequestOptions();
        rOp.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                //原始大小
                .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                //16位图加载  RGB565 比 ARGB8888 的内存消耗要小
                .format(DecodeFormat.PREFER_RGB_565);
        Glide.with(c).load(url).apply(rOp).into(iv);
    }

    public static void loadImageScreenSize(Context c, ImageView iv, String url) {
        RequestOptions rOp = new RequestOptions();
        // Targets the screen's pixel size instead of the source size, so an image larger than the
        // screen is decoded smaller than in loadImageOriginal.
        rOp.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                //屏幕宽高
                .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                //16位图加载  RGB565 比 ARGB8888 的内存消耗要小
                .format(DecodeFormat.PREFER_RGB_565);

        Glide.with(c).load(url).apply(rOp).into(iv);
    }

    public static void load(ImageView imageView, Object object) {
        // Any model Glide accepts can be passed, such as a URL string, resource id, File or
        // Drawable. The memory cache stays on, and dontAnimate shows the result without a
        // transition.
        if (imageView.getContext() != null) {
            if (imageView != null) {
                RequestOptions requestOptions = new RequestOptions().
                        diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(imageView.getContext())
                        .load(object)
                        .apply(requestOptions).dontAnimate()
                        .into(imageView);
            }
        }
    }

    /**
     * 加载失败时显示默认图
     */
    public static void loadImageWithPlaceHolder(Context context, ImageView iv, String url) {
        RequestOptions rOp = new RequestOptions();
        rOp.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                //图片大小原始资源
                .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                //16位图加载  RGB565 比 ARGB8888 的内存消耗要小
                .format(DecodeFormat.PREFER_RGB_565);
        // No placeholder is set, so theme_bg appears only after a failed load.
        Glide.with(context).load(url).apply(rOp).error(R.mipmap.theme_bg).into(iv);
    }

    /**
     * 加载失败时显示默认图
     */
    public static void loadImageWithPlaceHolder(ImageView iv, String url) {
        RequestOptions rOp = new RequestOptions();
        rOp.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                //图片大小原始资源
                .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                //16位图加载  RGB565 比 ARGB8888 的内存消耗要小
                .format(DecodeFormat.PREFER_RGB_565);
        // Same as the overload above, but the context comes from the view.
        Glide.with(iv.getContext()).load(url).apply(rOp).error(R.mipmap.theme_bg).into(iv);
    }

    /**
     * 图片加载  默认绑定占位图Id
     */
    public static void loadWithPlaceHolder(Context context, ImageView iv, String url, int defaultDrawableId) {
        RequestOptions rOp = new RequestOptions();
        rOp.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                .format(DecodeFormat.PREFER_RGB_565);
        // One drawable id serves as both the in-progress placeholder and the failure image.
        Glide.with(context).load(url).apply(rOp).placeholder(defaultDrawableId).error(defaultDrawableId).into(iv);
    }

}
