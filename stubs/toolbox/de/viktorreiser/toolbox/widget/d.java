/* Stand-in for the swipe list widget library: the swipe actions the app names. */
package de.viktorreiser.toolbox.widget;

public enum d {
    CLICK
}
