/*
 * ListView subclass that only forwards its constructors. PinnedItemChecker is the contract for
 * telling whether a row position is a section row.
 */
package com.bridalio.www.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of sectioned rows; its adapter tells which rows are section rows.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedItemChecker {
        /**
         * Takes an adapter row position; true marks a section row.
         */
        boolean isItemPinned(int position);
    }

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
