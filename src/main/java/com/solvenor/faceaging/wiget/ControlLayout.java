/*
 * A LinearLayout whose touch delivery can be switched off. While the intercepting flag is set,
 * every touch event is reported as handled, and none of the children receive it.
 */
package com.solvenor.faceaging.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ControlLayout extends LinearLayout {
    /**
     * Starts false, so the layout behaves like a plain LinearLayout until setIntercepting(true) is
     * called.
     */
    private boolean intercepting = false;

    public ControlLayout(Context context) {
        super(context);
    }

    public ControlLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consume all touches without passing them to children while intercepting
        if (intercepting) {
            return intercepting;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes effect on the next event dispatched; events that already reached a child are not
     * recalled.
     */
    public void setIntercepting(boolean intercepting) {
        this.intercepting = intercepting;
    }

    public boolean isIntercepting() {
        return intercepting;
    }
}
