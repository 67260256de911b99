package com.aldaza.apphelper.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * When a row's scroll settles, scrolls the focused item to the row's centre; the row's
 * CustomLayoutManager centres smooth scrolls.
 */
public class LinearSmoothScroller extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Acting only on IDLE means the scroll started below ends in another IDLE. That pass
        // checks again and stops once the item is within 1 px.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        View focused = recyclerView.getFocusedChild();
        if (focused == null) {
            return;
        }
        // NO_POSITION when the focused view no longer maps to an adapter item, for example during
        // removal.
        int position = recyclerView.getChildAdapterPosition(focused);
        // Signed distance of the item's centre from the list's centre. An item spanning 400..600
        // in a 960 px list gives 500 - 480 = 20.
        int offset = (focused.getLeft() + focused.getRight()) / 2 - recyclerView.getWidth() / 2;
        // Already centred: a scroll of zero would settle again at once.
        if (position != RecyclerView.NO_POSITION && Math.abs(offset) > 1) {
            recyclerView.smoothScrollToPosition(position);
        }
    }
}
