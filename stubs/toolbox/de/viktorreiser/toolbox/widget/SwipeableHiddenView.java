/*
 * Stand-in for the swipe list widget library: a row that lays a hidden panel over its content;
 * a CLICK action shows the panel when it is hidden and hides it when it shows.
 */
package de.viktorreiser.toolbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeableHiddenView extends FrameLayout implements SwipeListener {
    private View hiddenView;

    public SwipeableHiddenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The panel goes right above the row's content, under any controls laid after it. */
    public void a(HiddenViewSetup setup) {
        hiddenView = setup.hiddenView;
        hiddenView.setVisibility(View.GONE);
        addView(hiddenView, Math.min(1, getChildCount()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setup.swipeView = this;
        setup.swipeListener = this;
    }

    @Override
    public void a(View swipeView, d action, int offset, int position) {
        View panel = ((SwipeableHiddenView) swipeView).hiddenView;
        if (action == d.CLICK && panel != null) {
            panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
