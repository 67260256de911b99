/*
 * Shows a dialog of ten numbered shortcut slots (0 to 9), each holding one app, pinned to the
 * right edge at full height and driven by clicks, focus and the D-pad, menu and back keys. Each
 * slot's record (name, package name, position and a Base64 icon) lives either in the
 * ApplicationDirect table or, when the child-mode preference is on, as JSON under one preference
 * key per slot. isOpenChildModel, read once in onCreate, picks that store for every later read and
 * write. A slot click goes through onSlotClick, which launches the app, deletes the record, or
 * opens an app grid whose AppSlotAdapter writes the pick back and calls refreshConfigData to
 * redraw. The menu key toggles an edit mode in which up and down choose between replace and
 * delete, and focus changes animate the slots and update selectedPosition, which the key handling
 * reads.
 */
package com.aldaza.apphelper.dialog;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.aldaza.apphelper.R;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.dao.ApplicationDirectDao;
import com.aldaza.apphelper.entity.AppInfo;
import com.aldaza.apphelper.entity.ApplicationDirect;
import com.aldaza.apphelper.utils.AppUtils;
import com.aldaza.apphelper.utils.GlideUtils;
import com.aldaza.apphelper.utils.PreferencesUtil;
import com.aldaza.apphelper.utils.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * @模块功能 快捷配置选择对话框
 */
public class AppQuickDialog extends AlertDialog implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Used for resources, the package manager, Glide loads and the isFinishing check in the scale
     * listeners; it is the context the dialog was built on.
     */
    public Activity activity;
    /**
     * The ten slot containers, one per digit. initView registers this dialog as their click and
     * focus listener, and their view ids are how onClick, onFocusChange and onKeyDown map an event
     * back to a position.
     */
    public RelativeLayout sevenLayout;
    public RelativeLayout eightLayout;
    public RelativeLayout nineLayout;
    public RelativeLayout sixLayout;
    public RelativeLayout fiveLayout;
    public RelativeLayout fourLayout;
    public RelativeLayout threeLayout;
    public RelativeLayout twoLayout;
    public RelativeLayout oneLayout;
    public RelativeLayout zeroLayout;
    /**
     * Per-slot image views that bindView fills with the decoded stored icon; after a delete,
     * onSlotClick empties them by hand.
     */
    public ImageView sevenAppIcon;
    public ImageView eightAppIcon;
    public ImageView nineAppIcon;
    public ImageView sixAppIcon;
    public ImageView fiveAppIcon;
    public ImageView fourAppIcon;
    public ImageView threeAppIcon;
    public ImageView twoAppIcon;
    public ImageView oneAppIcon;
    public ImageView zeroAppIcon;
    /**
     * Per-slot overlays used only in edit mode: showReplaceIcon makes the focused one visible,
     * updateEditIcon swaps its image between replace and delete, and exitEditMode hides it again.
     */
    public ImageView sevenBlurView;
    public ImageView eightBlurView;
    public ImageView nineBlurView;
    public ImageView sixBlurView;
    public ImageView fiveBlurView;
    public ImageView fourBlurView;
    public ImageView threeBlurView;
    public ImageView twoBlurView;
    public ImageView oneBlurView;
    public ImageView zeroBlurView;
    /**
     * Per-slot images that show the add drawable while the slot is empty and are cleared by
     * bindView once a stored icon exists.
     */
    public ImageView nineAddButton;
    public ImageView eightAddButton;
    public ImageView sevenAddButton;
    public ImageView sixAddButton;
    public ImageView fiveAddButton;
    public ImageView fourAddButton;
    public ImageView threeAddButton;
    public ImageView twoAddButton;
    public ImageView oneAddButton;
    public ImageView zeroAddButton;
    /**
     * Per-slot labels, hidden while that slot's overlay is up and shown again by exitEditMode.
     */
    public TextView sevenCountText;
    public TextView eightCountText;
    public TextView nineCountText;
    public TextView sixCountText;
    public TextView fiveCountText;
    public TextView fourCountText;
    public TextView threeCountText;
    public TextView twoCountText;
    public TextView oneCountText;
    public TextView zeroCountText;
    /**
     * App grids for the slot rows; showAppList shows one of them, chosen by the slot's row, and
     * saveAppToSlot hides it again after a pick.
     */
    public RecyclerView topRecyclerView;
    public RecyclerView middleRecyclerView;
    public RecyclerView middleTwoRecyclerView;
    public RecyclerView bottomRecyclerView;
    //选择的下标
    public int selectedPosition = 0;
    //编辑状态
    public boolean isEditMode;
    /**
     * Meaningful only while isEditMode is true: false means clicking the slot opens the grid to
     * replace its app, true means clicking removes it. updateEditIcon sets it on down and clears
     * it on up; exitEditMode and saveAppToSlot clear it together with isEditMode.
     */
    public boolean isDeleteMode;
    //子长应用
    public boolean isOpenChildModel;

    /**
     * Uses the DialogCenter style. Views are only inflated in onCreate, which runs on the first
     * show, so no view field is usable before then.
     */
    public AppQuickDialog(Activity activity) {
        super(activity, R.style.DialogCenter);
        this.activity = activity;
    }

    /**
     * Sizes the window to wrap its content in width and fill the height, with a transparent
     * background and the AnimationMenu window animation. The order matters: setContentView must
     * come before initView looks views up, and initView must come before refreshConfigData writes
     * into those fields. isOpenChildModel is read before both so the first fill already uses the
     * right store.
     */
    @SuppressLint({"ResourceAsColor", "RtlHardcoded", "WrongConstant"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_quick);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenu);
        // The width and height set on lp only take effect once the attributes are handed back to
        // the window.
        getWindow().setAttributes(lp);
        isOpenChildModel = PreferencesUtil.getBoolean("is_open_child_model", false);
        initView();
        refreshConfigData();
    }

    /**
     * Looks up every slot's container, icon, overlay, add image and label, plus the four app
     * grids. Listeners go on the ten containers only, so clicks and focus are handled at container
     * level and their ids drive the digit mapping.
     */
    public final void initView() {
        sevenLayout = findViewById(R.id.sevenLayout);
        sevenAppIcon = findViewById(R.id.appIconServeImg);
        sevenBlurView = findViewById(R.id.realtimeBlurSevenView);
        nineAddButton = findViewById(R.id.nineAddImg);
        sevenCountText = findViewById(R.id.numberSevenTv);
        eightLayout = findViewById(R.id.eightLayout);
        eightAppIcon = findViewById(R.id.appIconEightImg);
        eightBlurView = findViewById(R.id.realtimeBlurEightView);
        eightAddButton = findViewById(R.id.eightAddImg);
        eightCountText = findViewById(R.id.numberEightTv);
        nineLayout = findViewById(R.id.nineLayout);
        nineAppIcon = findViewById(R.id.appIconNineImg);
        nineBlurView = findViewById(R.id.realtimeBlurNineView);
        sevenAddButton = findViewById(R.id.sevenAddImg);
        nineCountText = findViewById(R.id.numberNineTv);
        sixLayout = findViewById(R.id.sixLayout);
        sixAppIcon = findViewById(R.id.appIconSixImg);
        sixBlurView = findViewById(R.id.realtimeBlurSixView);
        sixAddButton = findViewById(R.id.sixAddImg);
        sixCountText = findViewById(R.id.numberSixTv);
        fiveLayout = findViewById(R.id.fiveLayout);
        fiveAppIcon = findViewById(R.id.appIconFiveImg);
        fiveBlurView = findViewById(R.id.realtimeBlurFiveView);
        fiveAddButton = findViewById(R.id.fiveAddImg);
        fiveCountText = findViewById(R.id.numberFiveTv);
        fourLayout = findViewById(R.id.fourLayout);
        fourAppIcon = findViewById(R.id.appIconFourImg);
        fourBlurView = findViewById(R.id.realtimeBlurFourView);
        fourAddButton = findViewById(R.id.fourAddImg);
        fourCountText = findViewById(R.id.numberFourTv);
        threeLayout = findViewById(R.id.threeLayout);
        threeAppIcon = findViewById(R.id.appIconThreeImg);
        threeBlurView = findViewById(R.id.realtimeBlurThreeView);
        threeAddButton = findViewById(R.id.threeAddImg);
        threeCountText = findViewById(R.id.numberThreeTv);
        twoLayout = findViewById(R.id.twoLayout);
        twoAppIcon = findViewById(R.id.appIconTwoImg);
        twoBlurView = findViewById(R.id.realtimeBlurTwoView);
        twoAddButton = findViewById(R.id.twoAddImg);
        twoCountText = findViewById(R.id.numberTwoTv);
        oneLayout = findViewById(R.id.oneLayout);
        oneAppIcon = findViewById(R.id.appIconOneImg);
        oneBlurView = findViewById(R.id.realtimeBlurOneView);
        oneAddButton = findViewById(R.id.oneAddImg);
        oneCountText = findViewById(R.id.numberOneTv);
        zeroLayout = findViewById(R.id.zeroLayout);
        zeroAppIcon = findViewById(R.id.appIconZeroImg);
        zeroBlurView = findViewById(R.id.realtimeBlurZeroView);
        zeroAddButton = findViewById(R.id.zeroAddImg);
        zeroCountText = findViewById(R.id.numberZeroTv);
        topRecyclerView = findViewById(R.id.topRecyclerView);
        middleRecyclerView = findViewById(R.id.middleRecyclerView);
        middleTwoRecyclerView = findViewById(R.id.middleTwoRecyclerView);
        bottomRecyclerView = findViewById(R.id.bottomRecyclerView);
        // Click and focus both come back to this dialog, so onClick and onFocusChange each need a
        // case for every container id.
        sevenLayout.setOnClickListener(this);
        eightLayout.setOnClickListener(this);
        nineLayout.setOnClickListener(this);
        sixLayout.setOnClickListener(this);
        fiveLayout.setOnClickListener(this);
        fourLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        oneLayout.setOnClickListener(this);
        zeroLayout.setOnClickListener(this);
        sevenLayout.setOnFocusChangeListener(this);
        eightLayout.setOnFocusChangeListener(this);
        nineLayout.setOnFocusChangeListener(this);
        sixLayout.setOnFocusChangeListener(this);
        fiveLayout.setOnFocusChangeListener(this);
        fourLayout.setOnFocusChangeListener(this);
        threeLayout.setOnFocusChangeListener(this);
        twoLayout.setOnFocusChangeListener(this);
        oneLayout.setOnFocusChangeListener(this);
        zeroLayout.setOnFocusChangeListener(this);
    }

    //填充数据
    public final void refreshConfigData() {
        // Redraws only slots that have a stored app, each through bindView; an empty slot keeps
        // whatever its views show, which is why a delete resets its slot by hand first. Any
        // exception, such as a malformed stored value, is printed and ends the fill, so slots not
        // yet drawn stay as they were.
        try {
            ApplicationDirect zeroApp = null;
            ApplicationDirect oneApp = null;
            ApplicationDirect twoApp = null;
            ApplicationDirect threeApp = null;
            ApplicationDirect fourApp = null;
            ApplicationDirect fiveApp = null;
            ApplicationDirect sixApp = null;
            ApplicationDirect sevenApp = null;
            ApplicationDirect eightApp = null;
            ApplicationDirect nineApp = null;
            //判断子长模式是否开启了
            if (isOpenChildModel) {
                //先查询是否有配置
                String zeroAppInfo = PreferencesUtil.getString("appNumberZero", "");
                // Each key holds the JSON of one slot; an unset key falls back to the empty
                // default.
                String oneAppInfo = PreferencesUtil.getString("appNumberOne", "");
                String twoAppInfo = PreferencesUtil.getString("appNumberTwo", "");
                String threeAppInfo = PreferencesUtil.getString("appNumberThree", "");
                String fourAppInfo = PreferencesUtil.getString("appNumberFour", "");
                String fiveAppInfo = PreferencesUtil.getString("appNumberFive", "");
                String sixAppInfo = PreferencesUtil.getString("appNumberSix", "");
                String sevenAppInfo = PreferencesUtil.getString("appNumberSeven", "");
                String eightAppInfo = PreferencesUtil.getString("appNumberEight", "");
                String nineAppInfo = PreferencesUtil.getString("appNumberNine", "");
                // All ten keys are parsed before any slot is drawn, so a parse failure in any one
                // of them leaves every slot undrawn.
                zeroApp = GsonUtils.fromJson(zeroAppInfo, ApplicationDirect.class);
                oneApp = GsonUtils.fromJson(oneAppInfo, ApplicationDirect.class);
                twoApp = GsonUtils.fromJson(twoAppInfo, ApplicationDirect.class);
                threeApp = GsonUtils.fromJson(threeAppInfo, ApplicationDirect.class);
                fourApp = GsonUtils.fromJson(fourAppInfo, ApplicationDirect.class);
                fiveApp = GsonUtils.fromJson(fiveAppInfo, ApplicationDirect.class);
                sixApp = GsonUtils.fromJson(sixAppInfo, ApplicationDirect.class);
                sevenApp = GsonUtils.fromJson(sevenAppInfo, ApplicationDirect.class);
                eightApp = GsonUtils.fromJson(eightAppInfo, ApplicationDirect.class);
                nineApp = GsonUtils.fromJson(nineAppInfo, ApplicationDirect.class);
                // A null parse result means the slot is unset, so it is left undrawn.
                if (zeroApp != null)
                    bindView(zeroApp.getIcon(), zeroAppIcon, zeroAddButton);
                if (oneApp != null)
                    bindView(oneApp.getIcon(), oneAppIcon, oneAddButton);
                if (twoApp != null)
                    bindView(twoApp.getIcon(), twoAppIcon, twoAddButton);
                if (threeApp != null)
                    bindView(threeApp.getIcon(), threeAppIcon, threeAddButton);
                if (fourApp != null)
                    bindView(fourApp.getIcon(), fourAppIcon, fourAddButton);
                if (fiveApp != null)
                    bindView(fiveApp.getIcon(), fiveAppIcon, fiveAddButton);
                if (sixApp != null)
                    bindView(sixApp.getIcon(), sixAppIcon, sixAddButton);
                if (sevenApp != null)
                    bindView(sevenApp.getIcon(), sevenAppIcon, sevenAddButton);
                if (eightApp != null)
                    bindView(eightApp.getIcon(), eightAppIcon, eightAddButton);
                if (nineApp != null)
                    bindView(nineApp.getIcon(), nineAppIcon, nineAddButton);
            } else {
                //先查询是否有配置
                List<ApplicationDirect> slotApps = BaseApplication.getInstance()
                        .getApplicationDirectDao()
                        .loadAll();
                // Normal mode: each row carries its own position, so rows can arrive in any order;
                // a position outside 0 to 9 matches no case and is ignored.
                if (slotApps.size() != 0) {
                    for (ApplicationDirect slotApp : slotApps) {
                        switch (slotApp.getPosition()) {
                            case 0:
                                bindView(slotApp.getIcon(), zeroAppIcon, zeroAddButton);
                                break;
                            case 1:
                                bindView(slotApp.getIcon(), oneAppIcon, oneAddButton);
                                break;
                            case 2:
                                bindView(slotApp.getIcon(), twoAppIcon, twoAddButton);
                                break;
                            case 3:
                                bindView(slotApp.getIcon(), threeAppIcon, threeAddButton);
                                break;
                            case 4:
                                bindView(slotApp.getIcon(), fourAppIcon, fourAddButton);
                                break;
                            case 5:
                                bindView(slotApp.getIcon(), fiveAppIcon, fiveAddButton);
                                break;
                            case 6:
                                bindView(slotApp.getIcon(), sixAppIcon, sixAddButton);
                                break;
                            case 7:
                                bindView(slotApp.getIcon(), sevenAppIcon, sevenAddButton);
                                break;
                            case 8:
                                bindView(slotApp.getIcon(), eightAppIcon, eightAddButton);
                                break;
                            case 9:
                                bindView(slotApp.getIcon(), nineAppIcon, nineAddButton);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示
     */
    public final void bindView(String icon, ImageView appIcon, ImageView addButton) {
        // A non-null Base64 icon string means the slot is set: the add image is cleared, and the
        // icon is decoded and loaded through Glide into appIcon. A null icon puts the add drawable
        // back but leaves appIcon untouched.
        if (icon != null) {
            //有设置
            addButton.setImageDrawable(null);
            //设置图片
            GlideUtils.loadDrawable(activity, appIcon, AppUtils.decodeBase64ToDrawable(icon));
        } else {
            //没设置
            addButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
        }
    }

    /**
     * Maps the clicked container's id to its slot digit, for example sevenLayout to 7, and hands
     * it to onSlotClick; other ids do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sevenLayout:
                onSlotClick(7);
                break;
            case R.id.eightLayout:
                onSlotClick(8);
                break;
            case R.id.nineLayout:
                onSlotClick(9);
                break;
            case R.id.sixLayout:
                onSlotClick(6);
                break;
            case R.id.fiveLayout:
                onSlotClick(5);
                break;
            case R.id.fourLayout:
                onSlotClick(4);
                break;
            case R.id.threeLayout:
                onSlotClick(3);
                break;
            case R.id.twoLayout:
                onSlotClick(2);
                break;
            case R.id.oneLayout:
                onSlotClick(1);
                break;
            case R.id.zeroLayout:
                onSlotClick(0);
                break;
        }
    }

    // Child mode keeps the slots in these preferences (see saveAppToSlot), not in the table.
    public static final String[] CHILD_SLOT_KEYS = {"appNumberZero", "appNumberOne", "appNumberTwo", "appNumberThree",
            "appNumberFour", "appNumberFive", "appNumberSix", "appNumberSeven", "appNumberEight", "appNumberNine"};

    /**
     * Reads and parses the child-mode record for a position. The position indexes CHILD_SLOT_KEYS,
     * so it must be 0 to 9. This is the child-mode counterpart of the database lookup by position.
     */
    public final ApplicationDirect childSlotApp(int position) {
        return GsonUtils.fromJson(PreferencesUtil.getString(CHILD_SLOT_KEYS[position], ""), ApplicationDirect.class);
    }

    //点击快捷位: 已配置则开启APP或编辑, 未配置则弹出APP列表
    public final void onSlotClick(int position) {
        // selectedPosition is set first because exitEditMode, called on both edit branches below,
        // restores the overlay at selectedPosition; with an older value it would reset a different
        // slot. Outcomes: no record opens the app grid; a record outside edit mode launches the
        // app; in edit mode the slot is removed when isDeleteMode is set, and otherwise the grid
        // opens to replace it.
        selectedPosition = position;
        // In normal mode the row for this position is the record. unique() expects at most one row
        // per position, and saveAppToSlot keeps that by deleting an old row before saving.
        ApplicationDirect applicationDirect = BaseApplication.getInstance()
                .getApplicationDirectDao()
                .queryBuilder()
                .where(ApplicationDirectDao.Properties.Position.eq(position))
                .unique();
        // Child mode replaces the database result with the preference record, so the table plays
        // no part in the decision there.
        if (isOpenChildModel) {
            applicationDirect = childSlotApp(position);
        }
        if (applicationDirect != null) {
            // Outside edit mode the toast appears and the app is started. When no launch intent
            // exists, nothing starts, but the toast has already been shown.
            if (!isEditMode) { //不是编辑模式点击后 直接开启APP
                //开启
                ToastUtil.showCleanToast(BaseApplication.appContext);
                Intent intent = activity.getPackageManager()
                        .getLaunchIntentForPackage(applicationDirect.getPackageName());
                // null once the app is uninstalled or has no launcher entry
                if (intent != null) {
                    activity.startActivity(intent);
                }
                return;
            }
            // Delete: the record is removed from the store the current mode uses. In child mode
            // the preference is overwritten with an empty string; otherwise the row is deleted.
            // Then the slot's views are reset.
            if (isDeleteMode) {
                //执行删除操作 刷新状态
                exitEditMode();
                if (isOpenChildModel) {
                    PreferencesUtil.putString(CHILD_SLOT_KEYS[position], "");
                } else {
                    BaseApplication.getInstance()
                            .getApplicationDirectDao()
                            .delete(applicationDirect);
                }
                // The slot is cleared by hand before the refresh. refreshConfigData only
                // draws slots that still have data, so on its own it would leave the old icon
                // showing.
                switch (position) {
                    // Position 3, for example, gets the add drawable on threeAddButton and an
                    // empty threeAppIcon.
                    case 0:
                        zeroAddButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                        zeroAppIcon.setImageDrawable(null);
                        break;
                    case 1:
                        oneAddButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                        oneAppIcon.setImageDrawable(null);
                        break;
                    case 2:
                        twoAddButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                        twoAppIcon.setImageDrawable(null);
                        break;
                    case 3:
                        threeAddButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                        threeAppIcon.setImageDrawable(null);
                        break;
                    case 4:
                        fourAddButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                        fourAppIcon.setImageDrawable(null);
                        break;
                    case 5:
                        fiveAddButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                        fiveAppIcon.setImageDrawable(null);
                        break;
                    case 6:
                        sixAddButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                        sixAppIcon.setImageDrawable(null);
                        break;
                    case 7:
                        sevenAddButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                        sevenAppIcon.setImageDrawable(null);
                        break;
                    case 8:
                        eightAddButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                        eightAppIcon.setImageDrawable(null);
                        break;
                    case 9:
                        nineAddButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.add));
                        nineAppIcon.setImageDrawable(null);
                        break;
                }
                // The refresh then redraws the slots that still have records, from the same store.
                refreshConfigData();
                return;
            }
            //编辑模式 弹出APP列表
            exitEditMode();
            // Replace: leaving edit mode first hides this slot's overlay, then the grid opens; the
            // old record is only overwritten once an app is picked in saveAppToSlot.
            showAppList(position);
            return;
        }
        // An empty slot opens the grid whether or not edit mode is on.
        showAppList(position);
    }

    /**
     * 展示APP列表
     */
    @SuppressLint("WrongConstant")
    public final void showAppList(int selectedPosition) {
        // Picks the grid by the slot's row, laid out like a numeric keypad: 7 to 9 use the top
        // grid, 4 to 6 the middle one, 1 to 3 the second middle one and 0 the bottom one, and the
        // other three are hidden. The position must be 0 to 9, since any other value chooses no
        // grid. For example, slot 5 opens middleRecyclerView.
        RecyclerView recyclerView = null;
        if (selectedPosition == 7 || selectedPosition == 8 || selectedPosition == 9) {
            recyclerView = topRecyclerView;
            topRecyclerView.setVisibility(View.VISIBLE);
            middleRecyclerView.setVisibility(View.GONE);
            middleTwoRecyclerView.setVisibility(View.GONE);
            bottomRecyclerView.setVisibility(View.GONE);
        } else if (selectedPosition == 4 || selectedPosition == 5 || selectedPosition == 6) {
            recyclerView = middleRecyclerView;
            topRecyclerView.setVisibility(View.GONE);
            middleRecyclerView.setVisibility(View.VISIBLE);
            middleTwoRecyclerView.setVisibility(View.GONE);
            bottomRecyclerView.setVisibility(View.GONE);
        } else if (selectedPosition == 1 || selectedPosition == 2 || selectedPosition == 3) {
            recyclerView = middleTwoRecyclerView;
            topRecyclerView.setVisibility(View.GONE);
            bottomRecyclerView.setVisibility(View.GONE);
            middleTwoRecyclerView.setVisibility(View.VISIBLE);
            middleRecyclerView.setVisibility(View.GONE);
        } else if (selectedPosition == 0) {
            recyclerView = bottomRecyclerView;
            topRecyclerView.setVisibility(View.GONE);
            middleRecyclerView.setVisibility(View.GONE);
            middleTwoRecyclerView.setVisibility(View.GONE);
            bottomRecyclerView.setVisibility(View.VISIBLE);
        }
        //按所在列设置背景
        if (selectedPosition == 0 || selectedPosition == 2 || selectedPosition == 5 || selectedPosition == 8) {
            // The background follows the slot's column: 1, 4 and 7 share one, 3, 6 and 9 another,
            // and 2, 5, 8 and also 0 a third. Slot 5 thus gets caidanzhong on the middle grid.
            recyclerView.setBackgroundResource(R.mipmap.caidanzhong);
        } else if (selectedPosition == 1 || selectedPosition == 4 || selectedPosition == 7) {
            recyclerView.setBackgroundResource(R.mipmap.caidanzuo);
        } else if (selectedPosition == 3 || selectedPosition == 6 || selectedPosition == 9) {
            recyclerView.setBackgroundResource(R.mipmap.caidanyou);
        }
        // A fresh adapter per call binds the list to this slot's position and grid, so a pick is
        // saved to the slot that opened the grid even if selectedPosition changes while it is
        // open.
        AppSlotAdapter adapter;
        // The mode decides the app source; both sources use the same item layout and adapter.
        if (isOpenChildModel) {
            //子长模式只显示可用的列表
            List<AppInfo> dataList = AppUtils.filterChildModelList();
            adapter = new AppSlotAdapter(activity, R.layout.item_add_quick, dataList, selectedPosition, recyclerView);
        } else {
            List<AppInfo> dataList = AppUtils.getLauncherUserApps();
            adapter = new AppSlotAdapter(activity, R.layout.item_add_quick, dataList, selectedPosition, recyclerView);
        }
        recyclerView.scrollToPosition(0);
        // Apps are laid out three to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(true);
    }

    //单个适配器
    public class AppSlotAdapter extends CommonAdapter<AppInfo> {

        /**
         * Each instance is tied to one slot position and the grid it is shown in; both are fixed
         * for its lifetime and passed to saveAppToSlot on every click.
         */
        public AppSlotAdapter(Context context, int layoutId, List<AppInfo> datas, int slotPosition, RecyclerView slotRecycler) {
            super(context, layoutId, datas);
            this.slotPosition = slotPosition;
            this.slotRecycler = slotRecycler;
        }

        public final int slotPosition;
        public final RecyclerView slotRecycler;

        /**
         * Binds one app cell: its icon, its name, and a focus listener that highlights and scales
         * the cell. Items named "系统应用" skip all three, so their views keep what the layout or a
         * recycled cell left there. Every item, including those, gets the click handler that saves
         * it to the slot.
         */
        @SuppressLint("RestrictedApi")
        @Override
        public void convert(ViewHolder holder, final AppInfo info, int position) {
            //APP图标
            LinearLayout appLayout = holder.getView(R.id.ll_application);
            // The outer LinearLayout gets the focus and click listeners, while this inner layout
            // only receives the highlight background.
            RelativeLayout relativeLayout = holder.getView(R.id.rl_application);
            ImageView icon = holder.getView(R.id.iv_application);
            TextView name = holder.getView(R.id.tv_application_name);
            if (!info.getName().equals("系统应用")) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(info.getIcon());
                //APP名字
                name.setText(info.getName());
                //设置应用焦点变化事件
                appLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        applyFocusHighlight(relativeLayout, view, hasFocus);
                    }
                });
            }
            //设置应用点击事件
            appLayout.setOnClickListener(view -> saveAppToSlot(info, slotPosition, slotRecycler, view));
        }

        /**
         * Puts the highlight background on the inner layout while the cell has focus and removes
         * it on loss. It then runs the same scale animation the slots use on the view that changed
         * focus.
         */
        public void applyFocusHighlight(RelativeLayout layout, View view, boolean hasFocus) {
            if (hasFocus) {
                layout.setBackgroundResource(R.drawable.item_file_hight_bg);
            } else {
                layout.setBackground(null);
            }
            animateFocus(view, hasFocus);
        }

        /**
         * Entries with no package name are ignored, since a stored slot needs one both to launch
         * and to pass the edit-mode check in onKeyDown.
         */
        public void saveAppToSlot(AppInfo info, int slotPosition, RecyclerView slotRecycler, View view) {
            if (TextUtils.isEmpty(info.getPackageName())) {
                return;
            }
            //保存对应的数据
            ApplicationDirect application = new ApplicationDirect();
            // The icon is kept as a Base64 string so it fits in the record and its JSON form;
            // bindView decodes it back.
            application.setIcon(AppUtils.drawableToBase64(info.getIcon()));
            application.setPosition(slotPosition);
            application.setName(info.getName());
            application.setPackageName(info.getPackageName());
            // Child mode stores each slot as a JSON string under its own preference key,
            // "appNumberZero" through "appNumberNine". Normal mode stores slots as database rows.
            // refreshConfigData reads from the same store that the current mode writes to.
            if (isOpenChildModel) {
                // Only positions 0 to 9 are written; in child mode any other value stores nothing.
                if (slotPosition == 0) {
                    PreferencesUtil.putString("appNumberZero", GsonUtils.toJson(application));
                } else if (slotPosition == 1) {
                    PreferencesUtil.putString("appNumberOne", GsonUtils.toJson(application));
                } else if (slotPosition == 2) {
                    PreferencesUtil.putString("appNumberTwo", GsonUtils.toJson(application));
                } else if (slotPosition == 3) {
                    PreferencesUtil.putString("appNumberThree", GsonUtils.toJson(application));
                } else if (slotPosition == 4) {
                    PreferencesUtil.putString("appNumberFour", GsonUtils.toJson(application));
                } else if (slotPosition == 5) {
                    PreferencesUtil.putString("appNumberFive", GsonUtils.toJson(application));
                } else if (slotPosition == 6) {
                    PreferencesUtil.putString("appNumberSix", GsonUtils.toJson(application));
                } else if (slotPosition == 7) {
                    PreferencesUtil.putString("appNumberSeven", GsonUtils.toJson(application));
                } else if (slotPosition == 8) {
                    PreferencesUtil.putString("appNumberEight", GsonUtils.toJson(application));
                } else if (slotPosition == 9) {
                    PreferencesUtil.putString("appNumberNine", GsonUtils.toJson(application));
                }
            } else {
                //先查询是否有配置
                ApplicationDirect applicationDirect = BaseApplication.getInstance()
                        .getApplicationDirectDao()
                        .queryBuilder()
                        .where(ApplicationDirectDao.Properties.Position.eq(slotPosition))
                        .unique();
                // An existing row at this position is deleted before the save, keeping one row per
                // position for the unique() lookups; both edit flags are reset here as well.
                if (applicationDirect != null) {
                    isEditMode = false;
                    isDeleteMode = false;
                    BaseApplication.getInstance()
                            .getApplicationDirectDao()
                            .delete(applicationDirect);
                }
                BaseApplication.getInstance()
                        .getApplicationDirectDao()
                        .save(application);
            }
            // The grid is hidden and the slots are redrawn from the store just written.
            slotRecycler.setVisibility(View.GONE);
            refreshConfigData();
        }
    }

    /**
     * Both gaining and losing focus set selectedPosition to the container's digit, so the value
     * belongs to whichever slot's event came last. Each event also starts the matching grow or
     * shrink animation. onKeyDown uses selectedPosition to look up the record for the menu key.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.sevenLayout:
                selectedPosition = 7;
                animateFocus(v, hasFocus);
                break;
            case R.id.eightLayout:
                selectedPosition = 8;
                animateFocus(v, hasFocus);
                break;
            case R.id.nineLayout:
                selectedPosition = 9;
                animateFocus(v, hasFocus);
                break;
            case R.id.sixLayout:
                selectedPosition = 6;
                animateFocus(v, hasFocus);
                break;
            case R.id.fiveLayout:
                selectedPosition = 5;
                animateFocus(v, hasFocus);
                break;
            case R.id.fourLayout:
                selectedPosition = 4;
                animateFocus(v, hasFocus);
                break;
            case R.id.threeLayout:
                selectedPosition = 3;
                animateFocus(v, hasFocus);
                break;
            case R.id.twoLayout:
                selectedPosition = 2;
                animateFocus(v, hasFocus);
                break;
            case R.id.oneLayout:
                selectedPosition = 1;
                animateFocus(v, hasFocus);
                break;
            case R.id.zeroLayout:
                selectedPosition = 0;
                animateFocus(v, hasFocus);
                break;
        }
    }

    /**
     * Scales a view to 1.1 when it gains focus and back to 1.0 when it loses focus, over 300 ms
     * each. Growing uses an overshoot interpolator, so the scale briefly passes 1.1 before
     * settling; shrinking uses the default interpolator. Each call starts a new animator without
     * cancelling an earlier one on the same view.
     */
    public void animateFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            //处于选中状态
            // 创建ValueAnimator对象
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.1f).setDuration(300);
            // 添加动画更新监听器
            animator.addUpdateListener(animation -> applyFocusScale(view, animation));
            // 设置插值器
            animator.setInterpolator(new OvershootInterpolator());
            // The start value is fixed at 1.0, not the view's current scale, so a view that
            // regains focus mid-shrink snaps to 1.0 before growing.
            animator.start();
        } else {
            // 创建ValueAnimator对象
            ValueAnimator animator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(300);
            // 添加动画更新监听器
            animator.addUpdateListener(animation -> applyUnfocusScale(view, animation));
            animator.start();
        }
    }

    /**
     * Applies the animated value to both axes. Once the activity is finishing, updates are skipped
     * so no more scale changes reach its views.
     */
    public void applyFocusScale(View view, ValueAnimator animation) {
        if (activity.isFinishing()) return;
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    /**
     * Same body as applyFocusScale, used by the shrink animation.
     */
    public void applyUnfocusScale(View view, ValueAnimator animation) {
        if (activity.isFinishing()) return;
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    /**
     * Handles back, menu (and the grave key, treated the same), and the four direction keys. Keys
     * it consumes return true; the rest reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The focused view is looked up before any branch; the menu branch uses its id to choose
        // which overlay to show.
        View view = this.getWindow().getDecorView().findFocus();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In edit mode, back first redraws the slots and leaves edit mode, so a second back is
            // needed to close the dialog.
            if (isEditMode) {
                //刷新
                refreshConfigData();
                exitEditMode();
            } else {
                dismiss();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_GRAVE || keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu toggles edit mode, and leaving it redraws the slots. Entering requires a record
            // at selectedPosition with a non-empty package name; otherwise the key is consumed and
            // nothing changes.
            if (isEditMode) {
                exitEditMode();
                refreshConfigData();
            } else {
                //判断下是否允许编辑
                ApplicationDirect applicationDirect = BaseApplication.getInstance()
                        .getApplicationDirectDao()
                        .queryBuilder()
                        .where(ApplicationDirectDao.Properties.Position.eq(selectedPosition))
                        .unique();
                // In child mode the preference record decides, as in onSlotClick.
                if (isOpenChildModel) {
                    applicationDirect = childSlotApp(selectedPosition);
                }
                if (applicationDirect != null) {
                    if (TextUtils.isEmpty(applicationDirect.getPackageName())) {
                        return true;
                    }
                } else {
                    return true;
                }
                // Edit mode always starts in replace, not delete, and any open app grid is hidden
                // so only the slot grid is in play.
                isEditMode = true;
                isDeleteMode = false;
                middleTwoRecyclerView.setVisibility(View.GONE);
                topRecyclerView.setVisibility(View.GONE);
                middleRecyclerView.setVisibility(View.GONE);
                bottomRecyclerView.setVisibility(View.GONE);
                // Only the focused slot's overlay is shown. If focus is on none of the containers,
                // edit mode is still on but no overlay appears.
                if (view != null) {
                    switch (view.getId()) {
                        case R.id.sevenLayout:
                            showReplaceIcon(sevenCountText, sevenBlurView);
                            break;
                        case R.id.eightLayout:
                            showReplaceIcon(eightCountText, eightBlurView);
                            break;
                        case R.id.nineLayout:
                            showReplaceIcon(nineCountText, nineBlurView);
                            break;
                        case R.id.sixLayout:
                            showReplaceIcon(sixCountText, sixBlurView);
                            break;
                        case R.id.fiveLayout:
                            showReplaceIcon(fiveCountText, fiveBlurView);
                            break;
                        case R.id.fourLayout:
                            showReplaceIcon(fourCountText, fourBlurView);
                            break;
                        case R.id.threeLayout:
                            showReplaceIcon(threeCountText, threeBlurView);
                            break;
                        case R.id.twoLayout:
                            showReplaceIcon(twoCountText, twoBlurView);
                            break;
                        case R.id.oneLayout:
                            showReplaceIcon(oneCountText, oneBlurView);
                            break;
                        case R.id.zeroLayout:
                            showReplaceIcon(zeroCountText, zeroBlurView);
                            break;
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            //方向上
            if (isEditMode) {
                //替换状态
                updateEditIcon("up", selectedPosition);
                // Up and down switch the slot at selectedPosition between replace and delete. They
                // are consumed so they do not reach the default key handling while editing.
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            //方向下
            if (isEditMode) {
                updateEditIcon("down", selectedPosition);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left and right are consumed in edit mode and do nothing.
            if (isEditMode) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (isEditMode) {
                return true;
            }
        }
        // Outside edit mode the direction keys, and the menu key after its branch, go on to the
        // default handling.
        return super.onKeyDown(keyCode, event);
    }

    //显示替换弹窗
    public final void showReplaceIcon(TextView countText, ImageView blurView) {
        // Hides the slot's label and shows its overlay with the replace drawable, matching the
        // replace state that edit mode starts in.
        countText.setVisibility(View.GONE);
        blurView.setVisibility(View.VISIBLE);
        blurView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.tihuan));
        blurView.setBackgroundResource(R.drawable.cover_bg_shape);
    }

    //退出编辑状态 恢复当前位置的显示
    public final void exitEditMode() {
        // Clears both flags and restores only the slot at selectedPosition. Callers need that
        // field pointing at the slot whose overlay is showing, otherwise that overlay stays up.
        isEditMode = false;
        isDeleteMode = false;
        // Positions outside 0 to 9 restore nothing.
        switch (selectedPosition) {
            case 0:
                zeroCountText.setVisibility(View.VISIBLE);
                zeroBlurView.setVisibility(View.GONE);
                break;
            case 1:
                oneCountText.setVisibility(View.VISIBLE);
                oneBlurView.setVisibility(View.GONE);
                break;
            case 2:
                twoCountText.setVisibility(View.VISIBLE);
                twoBlurView.setVisibility(View.GONE);
                break;
            case 3:
                threeCountText.setVisibility(View.VISIBLE);
                threeBlurView.setVisibility(View.GONE);
                break;
            case 4:
                fourCountText.setVisibility(View.VISIBLE);
                fourBlurView.setVisibility(View.GONE);
                break;
            case 5:
                fiveCountText.setVisibility(View.VISIBLE);
                fiveBlurView.setVisibility(View.GONE);
                break;
            case 6:
                sixCountText.setVisibility(View.VISIBLE);
                sixBlurView.setVisibility(View.GONE);
                break;
            case 7:
                sevenCountText.setVisibility(View.VISIBLE);
                sevenBlurView.setVisibility(View.GONE);
                break;
            case 8:
                eightCountText.setVisibility(View.VISIBLE);
                eightBlurView.setVisibility(View.GONE);
                break;
            case 9:
                nineCountText.setVisibility(View.VISIBLE);
                nineBlurView.setVisibility(View.GONE);
                break;
        }
    }

    //更新编辑模式的图标
    public final void updateEditIcon(String upOrdown, int selectedPosition) {
        // Up selects replace and down selects delete, setting isDeleteMode and the overlay image
        // to match. The slot comes from the parameter, which shadows the field of the same name.
        // Any other direction string leaves isDeleteMode unchanged and sets a null overlay image.
        Drawable drawable = null;
        // onKeyDown passes "up" for the up key and "down" for the down key.
        if (upOrdown.equals("up")) {
            isDeleteMode = false;
            drawable = activity.getResources().getDrawable(R.mipmap.tihuan);
        } else if (upOrdown.equals("down")) {
            isDeleteMode = true;
            drawable = activity.getResources().getDrawable(R.mipmap.yichu);
        }
        // For example, down on slot 4 sets isDeleteMode and puts the drawable used for delete on
        // fourBlurView.
        switch (selectedPosition){
            case 1:
                oneBlurView.setImageDrawable(drawable);
                oneBlurView.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 2:
                twoBlurView.setImageDrawable(drawable);
                twoBlurView.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 3:
                threeBlurView.setImageDrawable(drawable);
                threeBlurView.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 4:
                fourBlurView.setImageDrawable(drawable);
                fourBlurView.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 5:
                fiveBlurView.setImageDrawable(drawable);
                fiveBlurView.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 6:
                sixBlurView.setImageDrawable(drawable);
                sixBlurView.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 7:
                sevenBlurView.setImageDrawable(drawable);
                sevenBlurView.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 8:
                eightBlurView.setImageDrawable(drawable);
                eightBlurView.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 9:
                nineBlurView.setImageDrawable(drawable);
                nineBlurView.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
            case 0:
                zeroBlurView.setImageDrawable(drawable);
                zeroBlurView.setBackgroundResource(R.drawable.cover_bg_shape);
                break;
        }
    }
}
