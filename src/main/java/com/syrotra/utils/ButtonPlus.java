package com.syrotra.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The cards' text buttons (heart, share, stop); their fa_* labels are plain symbols or words.
 */
public class ButtonPlus extends Button {

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
