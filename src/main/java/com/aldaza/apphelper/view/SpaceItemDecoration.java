package com.aldaza.apphelper.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves vertical px above and below each item and horizontal px between neighbours.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int vertical;
    private final int horizontal;

    public SpaceItemDecoration(int vertical, int horizontal) {
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adjacent items get twice vertical between rows and horizontal between neighbours. (8,
        // 10) gives 16 px between rows, 10 px between neighbours and 5 px at the side edges.
        outRect.set(horizontal / 2, vertical, horizontal / 2, vertical);
    }
}
