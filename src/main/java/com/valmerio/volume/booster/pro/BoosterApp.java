/*
 * An Application subclass that keeps a static reference to itself and sizes the screen from a 640
 * by 960 reference layout, scaled to the real window width.
 */
package com.valmerio.volume.booster.pro;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.util.Log;

public class BoosterApp extends Application {
    public int screenWidth = 0;
    public int scaledHeight = 0;
    public int windowWidth = 0;
    private static BoosterApp instance;
    public float scale = 0.0F;

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public BoosterApp() {
        instance = this;
    }

    /**
     * The constructor itself assigns instance, so creating a BoosterApp here is enough to fill the
     * field when none exists yet.
     */
    public static BoosterApp getInstance() {
        if (instance == null) {
            synchronized (BoosterApp.class) {
                if (instance == null) {
                    new BoosterApp();
                }
            }
        }
        return instance;
    }

    public void initScreenMetrics(Activity activity) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        this.windowWidth = localDisplayMetrics.widthPixels;
        // Scale is window width over 640, and height keeps the 640:960 ratio: a 1080-pixel window
        // gives scale 1.6875 and scaledHeight 1620.
        this.scale = (this.windowWidth / 640.0F);
        this.screenWidth = this.windowWidth;
        this.scaledHeight = (int) (960.0F * this.scale);
        logDebug("Singleton", "InitGUIFrame: frame:" + this.screenWidth + "x" + this.scaledHeight + " Scale:" + this.scale);
    }

    public void onCreate() {
        super.onCreate();
    }
}
