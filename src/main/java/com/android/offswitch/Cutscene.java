package com.android.offswitch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 *
 * Class that defines a Cutscene
 *
 * Shows a sequence of full-screen slides
 *
 */
public class Cutscene {

    //Variables

    protected Bitmap curSlide;
    public int[] slides;
    private Rect dest;
    private Assets assets;

    public int current = 0;
    public boolean updateFlag;

    //Constructor
    public Cutscene(Assets assets, int[] slides) {
        this.assets = assets;
        this.slides = slides;

        dest = new Rect(0, 0, Offswitch.screenWidth, Offswitch.screenHeight);
        // The slides array must be non-empty, because the first slide is decoded here.
        curSlide = BitmapFactory.decodeResource(assets.res, slides[current]);
    }

    // Update the current slide
    public void updateSlide() {
        current++;
        // After the last slide, current equals slides.length and curSlide keeps the final bitmap,
        // so draw keeps showing it. Callers can test current against slides.length to end the
        // scene.
        if (current < slides.length)
            curSlide = BitmapFactory.decodeResource(assets.res, slides[current]);
    }

    //Update Cutscene (check if a new slide is needed)
    public void update() {
        if (updateFlag) {
            updateSlide();
            updateFlag = false;
        }
    }

    // Draw the current slide
    public void draw(Canvas canvas) {
        canvas.drawBitmap(curSlide, null, dest, null);
    }
}
