/*
 * Creates a SortFilterPopup through a static factory; the context is stored before setupPopup,
 * which inflates the layout and reads the display from it.
 */
package com.bridalio.www.module.seller.popup;

import android.content.Context;

public final class SortFilterPopupImpl extends SortFilterPopup {

    private SortFilterPopupImpl(Context context) {
        this.context = context;
        initDependencies();
    }

    public static SortFilterPopupImpl create(Context context) {
        return new SortFilterPopupImpl(context);
    }

    private void initDependencies() {
        setupPopup();
    }
}
