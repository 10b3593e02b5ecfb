// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/** The user's picture: Facebook's images cannot be fetched here, so it shows the user's id. */
public class ProfilePictureView extends TextView {
    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x3b, 0x59, 0x98));
        setTextColor(Color.WHITE);
    }

    public void setProfileId(String profileId) {
        setText(profileId);
    }
}
