package com.privatix.socialcard.activity.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View references cached in a row's tag so rebinding skips view lookups.
 */
public final class ServiceViewHolder2 extends ServiceViewHolder {
    public TextView name;
    public TextView phone;
    public Button callButton;
    public TextView address;
    public TextView workTimeText;
    public ImageView workTimeImage;
    public Button infoButton;
}
