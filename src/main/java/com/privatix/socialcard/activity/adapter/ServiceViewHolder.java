package com.privatix.socialcard.activity.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privatix.socialcard.widget.ServiceItem;

/**
 * View references cached in a row's tag so rebinding skips view lookups, with the swipe-revealed
 * panel attached to the row.
 */
public final class ServiceViewHolder {
    public ServiceItem hiddenView;
    public TextView name;
    public TextView phone;
    public Button callButton;
    public TextView address;
    public TextView workTimeText;
    public ImageView workTimeImage;
    public Button infoButton;
}
