/*
 * Abstract BaseAdapter base with no members of its own; ServiceAdapter extends it.
 */
package com.privatix.socialcard.activity.adapter;

import android.widget.BaseAdapter;

public abstract class BaseServiceAdapter extends BaseAdapter {
	
}
