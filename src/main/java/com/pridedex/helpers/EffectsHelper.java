/*
 * Adds effects to buttons. setGlow draws a drawable resource with an outer glow and sets it as the
 * button's background. setAnimation starts an endless blink, which stopAnimation clears.
 * setAlphaAnimation attaches an animation loaded from a resource. getGlow decodes with the static
 * resources that setGlow stores, so setGlow must have run at least once before getGlow is called
 * directly.
 */
package com.pridedex.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.pridedex.activity.R;

public class EffectsHelper {
    private static final int GLOW_ANIM_DURATION = 750;
    private static final float ANIM_ALPHA_VALUE = 0.0f;
    /**
     * Null until setGlow runs; a direct getGlow call before then fails inside its try and returns
     * null.
     */
    private static Resources _resources;

    private static Context _context;

    @SuppressLint("NewApi")
    public static void setGlow(Context context, Button btn, int res) {
        _context = context;
        _resources = _context.getResources();
        Bitmap bm = getGlow(res);
        @SuppressWarnings("deprecation")
        Drawable d = new BitmapDrawable(_resources, bm);

        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            btn.setBackgroundDrawable(d);
        } else {
            btn.setBackground(d);
        }
    }

    public static Bitmap getGlow(int resourceId) {
        Bitmap bmp = null;
        try {
            // The 30-pixel margin gives 15 pixels on each side, matching the blur radius so the
            // glow is not cut off. For example, a 100x40 source gives a 130x70 bitmap.
            int margin = 30;
            int halfMargin = margin / 2;
            int glowRadius = 15;
            int glowColor = Color.rgb(0, 192, 200);

            Bitmap src = BitmapFactory
                    .decodeResource(_resources, resourceId);

            // Extract the alpha from the source bitmap into a new one.
            Bitmap alpha = src.extractAlpha();

            // The output bitmap should have room for the glow radius on each
            // side.
            bmp = Bitmap.createBitmap(src.getWidth() + margin,
                    src.getHeight() + margin, Bitmap.Config.ARGB_8888);

            // Create the glow effect.
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setColor(glowColor);
            // An OUTER blur paints only outside the shape's edge, so the glow surrounds the image
            // without tinting it.
            paint.setMaskFilter(new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.OUTER));
            // The alpha-only bitmap is drawn in the paint color, so the glow follows the source's
            // outline.
            canvas.drawBitmap(alpha, halfMargin, halfMargin, paint); // Draw the blurred alpha.

            // Draw the source over the glow.
            canvas.drawBitmap(src, halfMargin, halfMargin, null);
        } catch (Exception e) {
            // On any failure the stack trace is printed and the method returns null, or a partly
            // drawn bitmap if the failure came after it was created.
            e.printStackTrace();
        }
        return bmp;
    }

    public static void setAnimation(Activity activity, Button btn) {
        AlphaAnimation blinkanimation = new AlphaAnimation(1.0f,
                ANIM_ALPHA_VALUE); // Change alpha from fully visible to invisible
        // Each fade lasts 750 ms, and because REVERSE mode alternates direction, one fade-out plus
        // fade-in takes 1.5 s.
        blinkanimation.setDuration(GLOW_ANIM_DURATION);
        blinkanimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        blinkanimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        blinkanimation.setRepeatMode(Animation.REVERSE); // Reverse

        btn.startAnimation(blinkanimation);
    }

    public static void stopAnimation(Activity activity, Button btn) {
        btn.clearAnimation();
    }

    public static void setAlphaAnimation(Activity activity, Button btn) {
        /* Load animation */
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.alpha_tween);
        // Unlike startAnimation in setAnimation, this only attaches the animation, which then runs
        // when the button is next drawn.
        btn.setAnimation(myFadeInAnimation);
    }
}
