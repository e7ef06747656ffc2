/* Stand-in for the swipe list widget library: what a row does on a swipe action. */
package de.viktorreiser.toolbox.widget;

import android.view.View;

public interface SwipeListener {
    void a(View swipeView, d action, int offset, int position);
}
