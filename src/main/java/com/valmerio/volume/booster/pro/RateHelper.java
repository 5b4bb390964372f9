/*
 * Counts launches in its own preference file and offers a rating dialog from the fifth counted
 * launch on. Each checkLaunchCount call adds one to the stored count; at 5 or more it shows the
 * dialog and records the time. One button stops all further prompts, and the other resets the
 * count to 0, so five more counted launches are needed. The stored count is what decides, and the
 * static field only holds the last value read.
 */
package com.valmerio.volume.booster.pro;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RateHelper {

    private static long launchCount = 0;

    public static Boolean checkLaunchCount(final Context context){

        // Get shared preference
        final SharedPreferences.Editor editor;
        Boolean status = true;

        SharedPreferences prefs = context.getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);

        // Once the user has chosen to rate, nothing is counted and true is returned.
        if (prefs.getBoolean("dontshowagain", false)) {
            return true;
        }
        editor = prefs.edit();
        launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        editor.commit();

        // A stored 4 becomes 5 here and opens the dialog; the result is false whenever the dialog
        // was shown and true otherwise.
        if (launchCount >= 5) {
            showRateDialog(context, editor);
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
            editor.commit();
            status = false;
        }

        return status;
    }


    public static void showRateDialog(final Context context, final SharedPreferences.Editor prefsEditor)
    {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.rate_dialog);

        Button iLoveIt = (Button)dialog.findViewById(R.id.i_love_it);
        iLoveIt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Without an app store to open the link, the dialog still closes.
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.volume.booster.pro")));
                } catch (ActivityNotFoundException e) {
                }
                // The flag is set whether or not an app store could be opened, so the prompt does
                // not return.
                if (prefsEditor != null) {
                    prefsEditor.putBoolean("dontshowagain", true);
                    prefsEditor.commit();
                }
                dialog.dismiss();
            }
        });

        Button maybeLater = (Button)dialog.findViewById(R.id.maybe_later);
        maybeLater.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // With the count at 0, the next checkLaunchCount call stores 1, and the dialog
                // reappears once the count reaches 5 again.
                prefsEditor.putLong("launch_count", 0);
                prefsEditor.commit();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
