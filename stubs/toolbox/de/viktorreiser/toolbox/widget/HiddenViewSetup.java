/*
 * Stand-in for the swipe list widget library: the setup of a row's hidden panel. The option
 * calls a(direction), f(), g(), d() and e() tune swiping by finger, which this stand-in does not
 * do, so they only take the call.
 */
package de.viktorreiser.toolbox.widget;

import android.view.View;

public class HiddenViewSetup {
    protected final View hiddenView;
    protected View swipeView;
    protected SwipeListener swipeListener;

    public HiddenViewSetup(View hiddenView) {
        this.hiddenView = hiddenView;
    }

    public void a(b direction) {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }

    public void g() {
    }
}
