/*
 * Launches the app the way the home screen does, and reads private state for the tests. start()
 * first sets shared static state, which is the media info provider and MainActivity's boostAllowed
 * flag. It then builds the launch intent's activity and runs it through setup(), so each test gets
 * an activity that is already resumed. field() uses the same reflective lookup as start().
 */
package com.valmerio.volume.booster.pro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** Starts MainActivity as the launcher does, with the sample track decodable as on a device. */
final class Launcher {
    private Launcher() {
    }

    /** A start in a new process: the static two-minute boost window is open again. */
    static ActivityController<? extends MainActivity> start() {
        // Every data source now reports 2000 ms and no preparation delay. Robolectric's player
        // rejects sources it has no info for, so without this the sample track could not be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            // The field is static, so the owner is null. It outlives any one activity, so it is
            // set again before each creation.
            accessible(MainActivity.class, "boostAllowed").set(null, true);
            Class<? extends MainActivity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
            return Robolectric.buildActivity(launcher, launch).setup();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Reads a private field of the activity, such as its player or equalizer. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so the field must be declared
            // there and not in a superclass.
            return (T) accessible(owner.getClass(), name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field accessible(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
