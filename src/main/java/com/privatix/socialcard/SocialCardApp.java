package com.privatix.socialcard;

import android.app.Application;
import android.graphics.Typeface;

/**
 * The application: holds the typeface that the headers and phone numbers share.
 */
public class SocialCardApp extends Application {

    private static Typeface typeface;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once at startup; getTypeface returns null if it is read before onCreate has run.
        typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }

    public static Typeface getTypeface() {
        return typeface;
    }
}
