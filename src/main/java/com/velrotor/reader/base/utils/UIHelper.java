/*
 * Sizes a ListView to its full content by measuring every row the adapter produces and adding the
 * dividers between them.
 */
package com.velrotor.reader.base.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class UIHelper {

    /**
     * Sets the list's height to that of all its rows and dividers, so that it shows every row
     * inside a scrolling parent.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // A null list, or a list with no adapter, is left unchanged.
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row for each position,
            // so the work grows with the adapter's count.
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers lie only between rows: three rows of 40 pixels with a 2-pixel divider give 120
        // + 2 * 2 = 124, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
