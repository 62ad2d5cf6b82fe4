/*
 * Drives a colour cycle on the main looper. start() posts the flash Runnable, which paints both
 * views and re-posts itself every 250 ms. stop() removes the pending run and makes both views
 * transparent. The running flag only keeps start() from launching a second chain.
 */
package com.branozo.joytogetherchecker.utils;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Police-style lights: the two views cycle through four colours, each a half-turn ahead of the
 * other, until stop() clears them.
 */
public class PoliceLightEffect {
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.WHITE, Color.YELLOW};
    private static final long INTERVAL_MS = 250;

    private final View viewOne;
    private final View viewTwo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    /**
     * Not reset by stop(), so a restart continues the cycle where it left off.
     */
    private int step;

    private final Runnable flash = new Runnable() {
        @Override
        public void run() {
            // Offset 2 of 4 colours: step 0 gives RED and WHITE, 1 gives BLUE and YELLOW, 2 gives
            // WHITE and RED, 3 gives YELLOW and BLUE.
            viewOne.setBackgroundColor(COLORS[step % COLORS.length]);
            viewTwo.setBackgroundColor(COLORS[(step + 2) % COLORS.length]);
            step++;
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public PoliceLightEffect(View viewOne, View viewTwo) {
        this.viewOne = viewOne;
        this.viewTwo = viewTwo;
    }

    public void start() {
        if (!running) {
            running = true;
            // Posted rather than run, so the first colours appear on the next looper pass, not
            // inside start().
            handler.post(flash);
        }
    }

    public void stop() {
        running = false;
        // Because flash re-posts itself, the chain would go on forever without removing the queued
        // run here.
        handler.removeCallbacks(flash);
        viewOne.setBackgroundColor(Color.TRANSPARENT);
        viewTwo.setBackgroundColor(Color.TRANSPARENT);
    }
}
