package com.pelnotra.mp3player.viewpagertransformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades the pages as they slide out, and grows them back as they slide in.
 */
public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the page in view and -1 or 1 for its neighbours off screen.
        float away = Math.min(1, Math.abs(position));
        float scale = 1 - (1 - MIN_SCALE) * away;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - (1 - MIN_ALPHA) * away);
    }
}
