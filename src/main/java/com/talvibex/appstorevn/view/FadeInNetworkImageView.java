/*
 * Takes each bitmap that Volley's NetworkImageView sets and shows it through a two-layer
 * TransitionDrawable. The drawable cross-fades from transparent to the bitmap over
 * FADE_IN_TIME_MS.
 */
package com.talvibex.appstorevn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView whose loaded image fades in.
 */
public class FadeInNetworkImageView extends NetworkImageView {

    private static final int FADE_IN_TIME_MS = 250;

    public FadeInNetworkImageView(Context context) {
        super(context);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap clears the image at once, with no transition drawable built around it.
        if (bm == null) {
            super.setImageBitmap(null);
            return;
        }
        TransitionDrawable fade = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(getResources(), bm)});
        // The drawable is installed first and then started, so the fade runs on the drawable the
        // view is actually showing.
        setImageDrawable(fade);
        fade.startTransition(FADE_IN_TIME_MS);
    }
}
