package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A navigation bar item showing a text label (also the page label).
 */
public class PSNavigationBarItemTextView extends PSNavigationBarItemView {

    public PSNavigationBarItemTextView(Context context) {
        super(context);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        setContentView(textView);
    }
}
