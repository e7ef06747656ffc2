/* Stand-in for the swipe list widget library: the swipe directions the app names. */
package de.viktorreiser.toolbox.widget;

public enum b {
    RIGHT
}
