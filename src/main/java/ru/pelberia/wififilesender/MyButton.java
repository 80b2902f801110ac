/*
 * A Button subclass that adds nothing; the (Context, AttributeSet) constructor is the one layout
 * inflation calls.
 */
package ru.pelberia.wififilesender;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The main screen's buttons.
 */
public class MyButton extends Button {
    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
