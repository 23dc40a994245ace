/*
 * Plain EditText subclass with no added behaviour; it only forwards both constructors, so layouts
 * can inflate it by class name.
 */
package com.bridalio.www.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field of the login, register and password screens.
 */
public class MyClearEdit extends EditText {

    public MyClearEdit(Context context) {
        super(context);
    }

    public MyClearEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
