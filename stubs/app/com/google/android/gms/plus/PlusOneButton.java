/*
 * Stand-in for Google Play services' +1 button (play-services-plus), which no registry here
 * serves and whose sign-in service is not rebuilt: a plain "+1" button that takes the page it
 * would recommend and does nothing more.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    public void initialize(String url, int activityRequestCode) {
        setContentDescription("+1 " + url);
    }
}
