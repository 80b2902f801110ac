// Stand-in for EnhancedListView (de.timroes.android.listview, which no registry serves): a ListView whose rows
// are removed by swiping them sideways, reported to the OnDismissCallback. No undo is offered.
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class EnhancedListView extends ListView {
    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public static abstract class Undoable {
    }

    private OnDismissCallback dismissCallback;
    private boolean swipeEnabled;
    private float downX;
    private int downPosition = INVALID_POSITION;

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedListView setDismissCallback(OnDismissCallback callback) {
        dismissCallback = callback;
        return this;
    }

    public EnhancedListView enableSwipeToDismiss() {
        swipeEnabled = true;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled && dismissCallback != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downPosition = pointToPosition((int) event.getX(), (int) event.getY());
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION
                    && Math.abs(event.getX() - downX) > getWidth() / 2) {
                // Fires on lift after moving sideways more than half the width, e.g. more than 300
                // px on a 600 px list; there is no animation, fling detection or undo as in the
                // real list, and the returned Undoable is dropped.
                dismissCallback.onDismiss(this, downPosition);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
