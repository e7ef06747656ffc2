package com.privatix.socialcard.widget;

import android.view.View;

import de.viktorreiser.toolbox.widget.HiddenViewSetup;
import de.viktorreiser.toolbox.widget.SwipeListener;

/**
 * The hidden panel of a service row: the swipe widget hands it the row and the listener that
 * shows or hides the panel.
 */
public final class ServiceItem extends HiddenViewSetup {

    public ServiceItem(View hiddenView) {
        super(hiddenView);
    }

    /**
     * Both getters read inherited fields that hold what the swipe widget handed over, and make
     * them reachable from other classes.
     */
    public SwipeListener getSwipeListener() {
        return swipeListener;
    }

    public View getSwipeView() {
        return swipeView;
    }
}
