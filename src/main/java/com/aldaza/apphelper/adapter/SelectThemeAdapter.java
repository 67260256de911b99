/*
 * Lists ThemeModel tiles, each with a title and an image, scales a tile when it gains focus, and
 * reports clicks by theme id. While binding, a tile requests focus when it matches the child-mode
 * setting or the stored theme choice, so the current choice starts out focused. The child-mode
 * flag is read from preferences only in setAppItemClickInterface and stays false until that is
 * called.
 */
package com.aldaza.apphelper.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.aldaza.apphelper.R;
import com.aldaza.apphelper.entity.ThemeModel;
import com.aldaza.apphelper.utils.PreferencesUtil;
import com.aldaza.apphelper.utils.ViewUtils;
import com.youth.banner.util.LogUtils;

public class SelectThemeAdapter extends BaseQuickAdapter<ThemeModel, BaseViewHolder> {

    public interface AppItemClickInterface {
        void click(int id);
    }

    private AppItemClickInterface mAppItemClickInterface;

    /**
     * Also reloads the child-mode flag, so it should be called before the tiles are bound for the
     * initial focus to follow it.
     */
    public void setAppItemClickInterface(AppItemClickInterface appItemClickInterface) {
        mAppItemClickInterface = appItemClickInterface;
        isOpenChildModel = PreferencesUtil.getBoolean("is_open_child_model",false);
    }

    public SelectThemeAdapter()
    {
        super(R.layout.item_select_app);
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, ThemeModel themeModel) {
        baseViewHolder.setText(R.id.movie_textview,themeModel.title);
        ((ImageView)baseViewHolder.getView(R.id.movie_image_view)).setImageResource(themeModel.drawable);
        View view = baseViewHolder.getView(R.id.movieLayout);
        // Clicks are ignored while no click interface is set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAppItemClickInterface != null)
                {
                    mAppItemClickInterface.click(themeModel.id);
                }
            }
        });
        view.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.scaleOnFocus(v,hasFocus);
        });

        // In child mode the tile with id 3 takes focus, and the stored theme is not consulted.
        if (isOpenChildModel)
        {
            if (themeModel.id == 3)
            {
                view.requestFocus();
            }
        }
        else {
            // Defaults to 1 when no theme has been saved.
            int selectTheme = PreferencesUtil.getInt("appTheme",1);
            LogUtils.i("selectTheme==="+selectTheme);
            // Stored value to tile id: 0 goes to 1, 1 to 0, 2 to 2 and 4 to 4; any other value,
            // such as 3, makes every bound tile request focus, so focus ends on the last tile
            // bound.
            switch (selectTheme)
            {
                case 0:
                    if (themeModel.id == 1)
                    {
                        view.requestFocus();
                    }
                    break;
                case 1:
                    if (themeModel.id == 0)
                    {
                        view.requestFocus();
                    }
                    break;
                case 2:
                    if (themeModel.id == 2)
                    {
                        view.requestFocus();
                    }
                    break;
                case 4:
                    if (themeModel.id == 4)
                    {
                        view.requestFocus();
                    }
                    break;
                default:
                    view.requestFocus();
                    break;
            }
        }


    }

    private boolean isOpenChildModel;
}
