package com.privatix.socialcard.activity.adapter;

import com.privatix.socialcard.widget.ServiceItem;

/**
 * Base holder carrying the swipe-revealed panel attached to the row.
 */
public abstract class ServiceViewHolder {
    public ServiceItem hiddenView;
}
