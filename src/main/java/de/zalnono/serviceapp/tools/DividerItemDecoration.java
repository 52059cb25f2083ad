package de.zalnono.serviceapp.tools;

import android.content.Context;

/**
 * Divider lines between list rows, drawn by the RecyclerView library's decoration.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
