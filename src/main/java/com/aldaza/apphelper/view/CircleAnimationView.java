/*
 * Frame layout that stacks three centred image children: the icon, a ring of two gradient
 * half-arcs drawn into a bitmap, and a thin outer circle drawn into a larger bitmap. Every
 * constructor ends in initAttributes. It reads the icon resource, then creates the paints, the
 * animations and the views in that order, because the views' bitmaps are drawn with the paints.
 * startAnimations spins the arc image and pulses the outer circle until stopAnimations cancels
 * both. setCenterImageView swaps the icon.
 */
package com.aldaza.apphelper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldaza.apphelper.R;

/**
 * @功能描述: 文件清理旋转动画view
 */
public class CircleAnimationView extends FrameLayout {
    /**
     * 布局文件中的默认图片，在attr文件定义
     */
    public int centerImageRes = R.mipmap.setting_clean;
    /**
     * 外层圆的尺寸
     */
    public int circleSize = 400;
    /**
     * 中间图片的宽 高
     */
    public int imageWidth = 50;
    public int imageHeight = 50;

    public Bitmap centerBitmap;
    /**
     * 最外层光的圆笔
     */
    public Paint circlePaint;
    /**
     * 正方向的梯度笔
     */
    public Paint arcPaintForward;
    /**
     * 反方向的梯度笔
     */
    public Paint arcPaintReverse;

    /**
     * 中间的图标
     */
    public ImageView centerImage;
    /**
     * 组件图片外部的双弧渐变背景
     */
    public ImageView arcImage;
    /**
     * 最外层的圆圈背景
     */
    public ImageView ringImage;

    /**
     * 画笔粗细
     */
    public int strokeWidth = 2;

    public ScaleAnimation scaleAnim;
    public RotateAnimation rotateAnim;

    public CircleAnimationView(Context context) {
        this(context, null);
    }

    public CircleAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CircleAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleAnimationView);
        // When no cav_centerImage attribute is given, the default icon resource is kept.
        if (typedArray != null) {
            centerImageRes = typedArray.getResourceId(R.styleable.CircleAnimationView_cav_centerImage, R.mipmap.setting_clean);
            typedArray.recycle();
        }
        //图标
        centerBitmap = BitmapFactory.decodeResource(getResources(), centerImageRes);
        initPaints();
        initAnimations();
        initViews();
    }

    //初始化动画
    public final void initAnimations() {
        // The arc image turns a full circle about its own centre every 500 ms, linearly and
        // without end, after a 10 ms start offset.
        rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(500);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setFillAfter(true);
        rotateAnim.setStartOffset(10);
        // The outer circle grows from 0.8 to 1.2 of its size and back again, each half taking 500
        // ms, repeating without end about its centre.
        scaleAnim = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setDuration(500);
    }

    // 初始化渐变色笔、圆背景笔
    public final void initPaints() {
        circlePaint = new Paint();
        //抗锯齿
        circlePaint.setAntiAlias(true);
        //防抖动
        circlePaint.setDither(true);
        //样式
        circlePaint.setStyle(Paint.Style.STROKE);
        //画笔粗细
        circlePaint.setStrokeWidth(strokeWidth);
        //颜色
        circlePaint.setColor(Color.parseColor("#1a00aaff"));

        arcPaintForward = new Paint();
        arcPaintForward.setAntiAlias(true);
        arcPaintForward.setDither(true);
        arcPaintForward.setStyle(Paint.Style.STROKE);
        arcPaintForward.setStrokeWidth(strokeWidth);
        // The gradient runs vertically from y 0 to 200 and mirrors beyond that, so on the default
        // 60 px tall arc bitmap only its upper part is seen.
        arcPaintForward.setShader(new LinearGradient(
                0, 0, 0, 200,
                Color.parseColor("#11d4ff"),
                Color.parseColor("#0000b3ff"),
                Shader.TileMode.MIRROR));

        arcPaintReverse = new Paint();
        arcPaintReverse.setAntiAlias(true);
        arcPaintReverse.setDither(true);
        arcPaintReverse.setStyle(Paint.Style.STROKE);
        arcPaintReverse.setStrokeWidth(strokeWidth);
        // Same gradient with its colors swapped, so the two half-arcs fade in opposite directions.
        arcPaintReverse.setShader(new LinearGradient(
                0, 0, 0, 200,
                Color.parseColor("#0000b3ff"),
                Color.parseColor("#11d4ff"),
                Shader.TileMode.MIRROR));
    }

    // 初始化子视图，包括 centerImage、arcImage 和 ringImage,用bitmap 作为布局背景方便做动画
    public final void initViews() {
        //图标
        LayoutParams params = new LayoutParams(imageWidth, imageHeight);
        params.gravity = Gravity.CENTER;
        centerImage = new ImageView(getContext());
        centerImage.setImageBitmap(centerBitmap);
        addView(centerImage, params);
        //渐变弧线
        arcImage = new ImageView(getContext());
        // With the default 50 px icon the arc bitmap is 60 x 60, leaving 5 px around the icon on
        // each side.
        int min = imageWidth + 10;//赋予bitmap最小尺寸
        int h = imageHeight + 10;//赋予bitmap最小尺寸
        Bitmap arcBitmap = Bitmap.createBitmap(min, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(arcBitmap);//利用canvas绘制添加空间左右间距画布
        //绘制弧线
        RectF arcRectF = new RectF(strokeWidth, strokeWidth, min - strokeWidth, h - strokeWidth);
        // Angles start at the right and run clockwise, so -90 with a sweep of 180 draws the right
        // half from the top, and 90 with a sweep of 180 draws the left half from the bottom.
        canvas.drawArc(arcRectF, -90, 180, false, arcPaintForward);
        canvas.drawArc(arcRectF, 90, 180, false, arcPaintReverse);

        arcImage.setImageBitmap(arcBitmap);
        params = new LayoutParams(min, h);
        params.gravity = Gravity.CENTER;
        addView(arcImage, params);
        //光圈
        ringImage = new ImageView(getContext());
        // The ring bitmap is 70 x 70 by default. Its centre is at 35 and its radius is (70 - 2) /
        // 2 = 34 in integer arithmetic, so the 2 px stroke just reaches the bitmap edges.
        int width = min + 10;
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvasCircle = new Canvas(bitmap);
        //根据图标尺寸绘制圆背景
        float outerRadius = width / 2; // 圆心坐标为宽度的一半
        canvasCircle.drawCircle(outerRadius, outerRadius, (width - strokeWidth) / 2, circlePaint);
        ringImage.setImageBitmap(bitmap);//设置到控件上

        params = new LayoutParams(width, width);
        params.gravity = Gravity.CENTER;
        // Added last, so the ring is drawn over both the arc and the icon.
        addView(ringImage, params);

    }

    /**
     * Relies on the views built in the constructor; calling it again restarts both animations from
     * their beginning.
     */
    public void startAnimations() {
        //图标上的渐变圈
        arcImage.startAnimation(rotateAnim);
        //图标外的radius 圆
        ringImage.startAnimation(scaleAnim);

    }

    public void stopAnimations() {
        //清空动画
        scaleAnim.cancel();
        rotateAnim.cancel();

    }

    public void setCenterImageView(int resId) {
        //设置图标
        if (centerImage != null) {
            centerImage.setImageResource(resId);
        }
    }
}
