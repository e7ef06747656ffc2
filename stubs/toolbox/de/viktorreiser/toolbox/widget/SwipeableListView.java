/* Stand-in for the swipe list widget library (de.viktorreiser.toolbox), which no registry serves: the list itself. */
package de.viktorreiser.toolbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeableListView extends ListView {
    public SwipeableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
