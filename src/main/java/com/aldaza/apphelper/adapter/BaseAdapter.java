package com.aldaza.apphelper.adapter;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter that inflates its items from the activity it was made for.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Kept for the adapter's lifetime, so every item is inflated from the same activity context.
     */
    private final LayoutInflater inflater;

    public BaseAdapter(Activity activity) {
        // Taken from the activity, not the application, so inflated items get the activity's
        // theme.
        inflater = LayoutInflater.from(activity);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }
}
