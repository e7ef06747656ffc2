package com.privatix.socialcard.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Wait dialog shown while a request to the server or the geocoder runs.
 */
public final class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        // Indeterminate, since the wait has no known length and so no progress figure can show.
        setIndeterminate(true);
    }
}
