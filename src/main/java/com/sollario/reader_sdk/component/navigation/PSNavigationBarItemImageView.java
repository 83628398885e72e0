package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.widget.ImageView;

/**
 * A navigation bar item showing an icon loaded from its URL.
 */
public class PSNavigationBarItemImageView extends PSNavigationBarItemView {

    public PSNavigationBarItemImageView(Context context) {
        super(context);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
    }
}
