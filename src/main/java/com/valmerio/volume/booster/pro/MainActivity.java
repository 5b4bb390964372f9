/*
 * Runs the volume-boost screen: a seek bar sets the volume of five audio streams, each scaled to
 * that stream's maximum, and saves its position to shared preferences. When the bar reaches 100,
 * either a timed progress sequence maxes the equalizer bands, or, while a recent run still blocks
 * that sequence, the boost is applied at once. Both paths persist the flags that
 * updateNotification reads to post or cancel a notice. onCreate builds the dialogs, audio manager,
 * equalizer and preferences before any listener can fire. onResume creates a looping player from
 * an asset, and onPause releases the equalizer and player.
 */
package com.valmerio.volume.booster.pro;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    BoosterApp app;
    Vibrator vibrator;
    /**
     * Mirrors the "boosted" preference; it is cleared when the bar drops to 35 or below, so
     * reaching 100 boosts again.
     */
    private boolean boosted;
    /**
     * Starts at 1000 and is lowered by readMaxVolumes to the smallest stream maximum.
     */
    private int volumeCeiling;
    private int defaultVolume;
    /**
     * Parallel arrays indexed 0 to 4: streamTypes names each stream, maxVolumes holds its maximum
     * once readMaxVolumes runs, and streamEnabled decides whether applyVolume sets it.
     */
    private boolean[] streamEnabled;
    private int[] maxVolumes;
    private int[] streamTypes;
    private boolean firstLoad;
    private Integer systemVolume;
    private Integer mediaVolume;
    private Integer notifyVolume;
    private Equalizer equalizer;
    private AudioManager audioManager;
    private SharedPreferences prefs;
    /**
     * Static, so it outlives the activity. CalibrationTask clears it, and each reset runnable
     * posted from the seek bar sets it back after boostWindowMillis.
     */
    private static boolean boostAllowed = true;
    private int progress;
    private SeekBar volumeSeekbar;
    private Button playButton;
    private Button stopButton;
    private CheckBox boostCheckBox;
    private MediaPlayer player;
    private Boolean headsetConnected;
    /**
     * Session of the current player; it stays 0 until onResume reads one from a new player.
     */
    private int audioSessionId;
    private Dialog popupDialog;
    private Dialog eqDialog;
    private Handler delayHandler;
    private Runnable resetRunnable;
    private long boostWindowMillis;
    private LoudnessEnhancer loudnessEnhancer;

    /**
     * Counts a launch for the rating prompt only on the call from onCreate, and only after
     * FIRSTLOAD was stored, never on seek-bar moves; then it refreshes the notification.
     */
    private void updateVolumeState(boolean fromSeekbar) {
        if(firstLoad&&!fromSeekbar)
        {
            RateHelper.checkLaunchCount(this);

        }
        audioManager.getStreamVolume(3);
        audioManager.getStreamVolume(4);
        audioManager.getStreamVolume(2);
        audioManager.getStreamVolume(1);
        audioManager.getStreamVolume(5);
        updateNotification();
    }

    /**
     * Shows a progress dialog through a fixed sequence of stages and then marks the app boosted.
     * Constructing it clears boostAllowed, so later hits of 100 skip the sequence until a reset
     * runnable fires.
     */
    private class CalibrationTask extends AsyncTask<Void, Integer, Integer>
    {
        private MainActivity owner;
        private ProgressDialog progressDialog;

        public CalibrationTask(MainActivity owner)
        {
            boostAllowed = false;
            this.owner = owner;
        }

        /**
         * Six 2-second sleeps on the background thread, with stages 1 to 5 published between them,
         * take about 12 seconds in all; the result is always 1.
         */
        protected Integer doInBackground(Void[] params)
        {
            SystemClock.sleep(2000L);
            publishProgress(new Integer[] { 1 });
            SystemClock.sleep(2000L);
            publishProgress(new Integer[] { 2 });
            SystemClock.sleep(2000L);
            publishProgress(new Integer[] { 3 });
            SystemClock.sleep(2000L);
            publishProgress(new Integer[] { 4 });
            SystemClock.sleep(2000L);
            publishProgress(new Integer[] { 5 });
            SystemClock.sleep(2000L);
            return Integer.valueOf(1);
        }

        protected void onPostExecute(Integer result)
        {
            // A screen that was rotated or closed has lost its window, and no dialog can be
            // dismissed or shown on it.
            if (!this.owner.isDestroyed()) {
                this.progressDialog.dismiss();
                RateHelper.checkLaunchCount(this.owner);
            }
            // The preferences are written even when the screen is gone, so the boost persists past
            // a rotation or a close during the sequence. The three volumes are the stream maximums
            // read in onCreate.
            SharedPreferences.Editor editor = MainActivity.this.prefs.edit();
            MainActivity.this.boosted = true;
            editor.putBoolean("boosted", true);
            editor.putBoolean("isMaxSeekerValue", true);
            editor.putInt("systemVolume", systemVolume);
            editor.putInt("mediaVolume", mediaVolume);
            editor.putInt("notifyVolume", notifyVolume);
            // commit applies the flags before updateNotification reads them.
            editor.commit();
            updateNotification();
        }

        protected void onPreExecute()
        {
            this.progressDialog = ProgressDialog.show(this.owner, "", "Checking your hardware ...", true);
            super.onPreExecute();
        }

        /**
         * Stage 3 also maxes the equalizer bands on the UI thread. Stage 4 has no statements and
         * falls out of the switch to the final message below, while stage 5 hits default and
         * leaves that message in place.
         */
        protected void onProgressUpdate(Integer[] values)
        {
            switch (values[0].intValue())
            {
                default:
                    return;
                case 1:
                    this.progressDialog.setMessage("Checking your current settings ...");
                    return;
                case 2:
                    this.progressDialog.setMessage("Calibrating your audio level ...");
                    return;
                case 3:
                    MainActivity.this.setBandsToMax();
                    this.progressDialog.setMessage("Finishing ...");
                    return;
                case 4:
            }
            this.progressDialog.setMessage("Your audio settings are now optimized. Enjoy!");
        }
    }

    public MainActivity()
    {
        this.app = BoosterApp.getInstance();
        this.boosted = false;
        this.vibrator = null;
        this.volumeCeiling = 1000;
        this.defaultVolume = 45;
        this.maxVolumes = new int[] { 1, 1, 1, 1, 1 };
        this.streamTypes = new int[] { AudioManager.STREAM_ALARM, AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_NOTIFICATION };
        this.streamEnabled = new boolean[] { true, true, true, true, true };
        this.firstLoad = false;
        this.systemVolume = 0;
        this.mediaVolume = 0;
        this.notifyVolume = 0;
        this.equalizer = null;
        // 120000 ms, the delay before each reset runnable lets the timed sequence run again.
        this.boostWindowMillis = 120000L;
        this.playButton = null;
        this.stopButton = null;
        this.boostCheckBox = null;
        this.player = null;
        this.headsetConnected = false;
        this.audioSessionId = 0;
        this.popupDialog = null;
        this.eqDialog = null;
    }

    /**
     * Stop pauses only while the player is playing; Play starts it regardless. The headset hint is
     * checked on the first press only, since checkHeadset sets headsetConnected to true either
     * way.
     */
    private void handlePlayStop(View view)
    {
        this.vibrator.vibrate(50L);
        if ((this.player.isPlaying()) && (view.getId() == R.id.stopButton))
        {
            this.player.pause();
            this.stopButton.setVisibility(View.GONE);
            this.playButton.setVisibility(View.VISIBLE);
        }
        else if (view.getId() == R.id.playButton)
        {
            this.player.start();
            this.stopButton.setVisibility(View.VISIBLE);
            this.playButton.setVisibility(View.GONE);
        }
        if (!headsetConnected) {
            checkHeadset();
            return;
        }
    }

    /**
     * Replaces any existing equalizer with one at priority 5 on the stored session. If the system
     * refuses, one dialog sends the user to system settings, and the method returns before any
     * listeners are attached.
     */
    private void initEqualizer()
    {
        if (this.equalizer != null) {
            releaseEqualizer();
        }
        try
        {
            this.equalizer = new Equalizer(5, this.audioSessionId);
            this.equalizer.setEnabled(true);
        }
        catch (Exception localException)
        {
            // One refusal dialog at a time: onCreate and onResume both try.
            if (this.eqDialog != null) {
                this.eqDialog.dismiss();
            }
            this.eqDialog = new Dialog(this, R.style.CustomAlertDialog);
            this.eqDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.eqDialog.setContentView(R.layout.eq_dialog);
            ((TextView)this.eqDialog.findViewById(R.id.textView1)).setText(Html.fromHtml(getString(R.string.stop_other_apps)));
            this.eqDialog.show();
            ((TextView)this.eqDialog.findViewById(R.id.gotItButton)).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramAnonymousView)
                {
                    MainActivity.this.startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
                    if (MainActivity.this.eqDialog != null) {
                        MainActivity.this.eqDialog.dismiss();
                    }
                }
            });
            return;
        }
        this.equalizer.setControlStatusListener(new AudioEffect.OnControlStatusChangeListener()
        {
            public void onControlStatusChange(AudioEffect paramAnonymousAudioEffect, boolean paramAnonymousBoolean) {}
        });
        this.equalizer.setEnableStatusListener(new AudioEffect.OnEnableStatusChangeListener()
        {
            public void onEnableStatusChange(AudioEffect paramAnonymousAudioEffect, boolean paramAnonymousBoolean) {}
        });
        this.equalizer.setParameterListener(new Equalizer.OnParameterChangeListener()
        {
            public void onParameterChange(Equalizer paramAnonymousEqualizer, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3, int paramAnonymousInt4) {}
        });
    }

    /**
     * Detaches the listeners before release and nulls the field, so callers can test for null to
     * see whether an equalizer exists.
     */
    private void releaseEqualizer()
    {
        if (this.equalizer == null) {
            return;
        }
        this.equalizer.setControlStatusListener(null);
        this.equalizer.setEnableStatusListener(null);
        this.equalizer.setParameterListener((Equalizer.OnParameterChangeListener) null);
        this.equalizer.release();
        this.equalizer = null;
    }

    /**
     * Does nothing below API 24. When notification-policy access is granted, it takes the audio
     * manager; otherwise it opens the access settings with request code 13432, which
     * onActivityResult handles.
     */
    private void requestPolicyAccess()
    {
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }
        if (((NotificationManager)getApplicationContext().getSystemService("notification")).isNotificationPolicyAccessGranted())
        {
            this.audioManager = ((AudioManager)getApplicationContext().getSystemService("audio"));
            return;
        }
        startActivityForResult(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"), 13432);
    }

    /**
     * SecurityException is swallowed. onCreate assigns audioManager directly right after this
     * call, so later code has it whether or not access was granted.
     */
    private void initAudioManager()
    {
        try
        {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion < 24) {
                this.audioManager = ((AudioManager)getApplicationContext().getSystemService("audio"));
                return;
            }

            if (currentapiVersion>=24) {
                requestPolicyAccess();
            }
        }
        catch (SecurityException e){
        }
    }

    /**
     * Sets every band to the top of the band level range; index 1 of that range is the upper
     * bound. Any exception is swallowed, including the one thrown when equalizer is null after a
     * failed construction, so the call then does nothing.
     */
    protected void setBandsToMax()
    {
        try
        {
            short numberOfBands = this.equalizer.getNumberOfBands();
            for (short i = 0; i < numberOfBands; i++) {
                short[] bandLevelRange = this.equalizer.getBandLevelRange();
                this.equalizer.setBandLevel(i, bandLevelRange[1]);
            }

            this.equalizer.setEnabled(true);
        }
        catch (Exception localException) {}
    }

    protected Boolean checkHeadset()
    {
        Boolean connected = true;
        // The flag stays set even without a headset, so the hint is shown only once.
        headsetConnected = true;
        if (!this.audioManager.isWiredHeadsetOn())
        {
            connected = false;
            // popupDialog is built in onCreate, which has run before any play or stop press can
            // reach here.
            this.popupDialog.show();
        }
        return connected;
    }

    /**
     * Posts notification 710926 only when both "boosted" and "isMaxSeekerValue" are true in
     * preferences, and otherwise cancels that same id, so repeated calls keep it in step with the
     * flags.
     */
    public void updateNotification()
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        if ((prefs.getBoolean("boosted", false)) && (prefs.getBoolean("isMaxSeekerValue", false)))
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setAutoCancel(false);
            builder.setContentTitle("Volume Booster");
            builder.setContentText("enabled");
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setOngoing(false);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pendingIntent);
            if (android.os.Build.VERSION.SDK_INT >= 21)
            {
                builder.setSmallIcon(R.mipmap.status_bar_icon);
                builder.setColor(getResources().getColor(R.color.primary_dark));
            }
            else
            {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            ((NotificationManager)getSystemService("notification")).notify(710926, builder.build());
            return;
        }
        ((NotificationManager)getSystemService("notification")).cancel(710926);
    }

    /**
     * Reads each stream's maximum into maxVolumes and keeps the smallest in volumeCeiling:
     * maximums of 7, 15, 7, 7 and 7 leave the ceiling at 7.
     */
    protected void readMaxVolumes()
    {
        for (int i =0; i < 5; i++)
        {
            this.maxVolumes[i] = this.audioManager.getStreamMaxVolume(this.streamTypes[i]);
            if (this.volumeCeiling > this.maxVolumes[i]) {
                this.volumeCeiling = this.maxVolumes[i];
            }
        }

    }

    /**
     * Stores the raw seek-bar position, not the derived level, under the key onCreate restores the
     * bar from.
     */
    protected void saveVolume(int volume)
    {
        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putInt("volume", volume);
        localEditor.commit();
    }

    /**
     * Multiplies the level by 2.5 for streams whose maximum is 25, by 2.15 for maximum 15, and by
     * 1 otherwise, then truncates: level 6 on a 15-step stream gives 12.9 and sets index 12.
     */
    protected void setScaledStreamVolume(int streamIdx, int levelPercent, int flags)
    {

        float scaler = 1.0F;
        if (maxVolumes[streamIdx] == 25.0F) {
            scaler = 2.5F;
        }
        if (maxVolumes[streamIdx] == 15.0F) {
            scaler = 2.15F;
        }

        float volume = levelPercent * scaler;

        Log.v("TAGVOL", "volume is " + volume);
        this.audioManager.setStreamVolume(streamTypes[streamIdx], (int)(volume), flags);
    }

    protected void applyVolume(int level)
    {
        // Only the first enabled stream gets FLAG_PLAY_SOUND; flags then drop to 0, so one change
        // plays at most one feedback sound.
        int flags = AudioManager.FLAG_PLAY_SOUND;
        for (int i =0; i < 5;i++) {
            if (streamEnabled[i]) {
                setScaledStreamVolume(i, level, flags);
                flags = 0;
            }
        }
    }

    /**
     * Handles only the policy-access request, and only above API 24. If access is now granted,
     * requestPolicyAccess runs again and takes its granted branch; if not, the activity finishes.
     * Other request codes, and API 24 itself, do nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 13432)
        {
            if (Build.VERSION.SDK_INT > 24) {
                if (((NotificationManager)getApplicationContext().getSystemService("notification")).isNotificationPolicyAccessGranted())
                {
                    requestPolicyAccess();
                    return;
                }
                finish();
                return;
            }

        }
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            default:
                return;
            case R.id.playButton:
            case R.id.stopButton:
                handlePlayStop(view);
                return;
            // Checking the box enables the enhancer with a random target gain from 2000 to 3999,
            // since nextInt(2000) gives 0 to 1999; unchecking disables it. The enhancer is null
            // below API 19 or when its construction failed, and then the box only vibrates.
            case R.id.boost:
                vibrator.vibrate(50L);
                if ((loudnessEnhancer != null) && (boostCheckBox.isChecked())) {
                    loudnessEnhancer.setEnabled(true);
                    try
                    {
                        Random rand = new Random();
                        loudnessEnhancer.setTargetGain(rand.nextInt(2000) + 2000);
                    }
                    catch (Exception e){
                    }
                }

                if (!boostCheckBox.isChecked())
                {
                    if (loudnessEnhancer != null) {
                        loudnessEnhancer.setEnabled(false);
                    }
                }
                break;
                }
    }


    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        new AdSplashHelper(this, (ViewGroup)getWindow().getDecorView());
        setContentView(R.layout.activity_main);
        this.app.initScreenMetrics(this);
        this.popupDialog = new Dialog(this, R.style.CustomAlertDialog);
        this.popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.popupDialog.setContentView(R.layout.popup_dialog);
        ((TextView)this.popupDialog.findViewById(R.id.textView1)).setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));
        ((TextView)this.popupDialog.findViewById(R.id.gotItButton)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                MainActivity.this.popupDialog.dismiss();
            }
        });
        initAudioManager();
        this.vibrator = ((Vibrator)getSystemService("vibrator"));
        this.audioManager = ((AudioManager)getSystemService("audio"));
        // Built before the player exists, so this equalizer attaches to session 0.
        initEqualizer();
        // prefs must be loaded before updateVolumeState, whose updateNotification reads it.
        this.prefs = getSharedPreferences("VolumeBooster.pro", MODE_PRIVATE);
        this.firstLoad = this.prefs.getBoolean("FIRSTLOAD", false);
        this.boosted = this.prefs.getBoolean("boosted", false);
        updateVolumeState(false);
        // These hold stream maximums, not current levels; CalibrationTask saves them with the
        // boost.
        this.systemVolume = Integer.valueOf(this.audioManager.getStreamMaxVolume(1));
        this.mediaVolume = Integer.valueOf(this.audioManager.getStreamMaxVolume(3));
        this.notifyVolume = Integer.valueOf(this.audioManager.getStreamMaxVolume(5));
        readMaxVolumes();
        int currentVolume = this.prefs.getInt("volume", this.defaultVolume);
        this.volumeSeekbar = (SeekBar)findViewById(R.id.volumeSeekbar);
        // The position is restored before the listener is attached, so restoring neither
        // re-applies volume nor triggers a boost.
        this.volumeSeekbar.setProgress(currentVolume);
        if (this.volumeSeekbar != null) {
            this.volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser)
                {
                    progress = newProgress;
                    // The false written here reaches storage only if a branch below commits this
                    // editor; saveVolume uses its own editor.
                    SharedPreferences.Editor localEditor = prefs.edit();
                    localEditor.putBoolean("isMaxSeekerValue", false);
                    // Level is a tenth of the position, truncated, but any position from 2 to 9 is
                    // raised to 1: 7 gives 1, 45 gives 4, and 1 gives 0.
                    int level = (int)(newProgress / 10.0D);
                    if ((level == 0) && (newProgress > 1)) {
                        level = 1;
                    }
                    applyVolume(level);
                    saveVolume(newProgress);
                    updateVolumeState(true);
                    // Each time the bar reaches 100 while not boosted, a new runnable is posted
                    // that sets boostAllowed back to true after boostWindowMillis. If the sequence
                    // is allowed, it runs and sets boosted when it ends; otherwise the boost is
                    // applied at once with a toast.
                    if ((newProgress >= 100) && (!boosted))
                    {
                        delayHandler = new Handler();
                        resetRunnable = new Runnable()
                        {
                            public void run()
                            {
                                boostAllowed = true;
                            }
                        };
                        delayHandler.postDelayed(resetRunnable, boostWindowMillis);
                        if (boostAllowed)
                        {
                            new CalibrationTask(MainActivity.this).execute(new Void[0]);
                        }
                        else
                        {
                            boosted = true;
                            localEditor.putBoolean("boosted", true);
                            localEditor.putBoolean("isMaxSeekerValue", true);
                            localEditor.commit();
                            setBandsToMax();
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.boost_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Dropping to 35 or below clears both flags, so the next time the bar reaches
                    // 100 it boosts again; positions from 36 to 99 leave the boost state as it is.
                    if (newProgress <= 35)
                    {
                        boosted = false;
                        localEditor.putBoolean("boosted", false);
                        localEditor.putBoolean("isMaxSeekerValue", false);
                        localEditor.commit();
                    }
                    if (newProgress <= 0) {
                        vibrator.vibrate(20L);
                    }
                    updateNotification();
                }

                public void onStartTrackingTouch(SeekBar paramAnonymousSeekBar) {}

                public void onStopTrackingTouch(SeekBar paramAnonymousSeekBar) {}
            });
        }
        // A boost saved from an earlier session is reapplied to the new equalizer.
        if (this.boosted) {
            setBandsToMax();
        }
        short numberOfBands = this.equalizer == null ? 0 : this.equalizer.getNumberOfBands();
        for (short currentBand = 0; currentBand < numberOfBands; currentBand++) {
            this.equalizer.getBandLevelRange();
        }
        this.playButton = ((Button)findViewById(R.id.playButton));
        this.playButton.setOnClickListener(this);
        this.stopButton = ((Button)findViewById(R.id.stopButton));
        this.stopButton.setOnClickListener(this);
        this.boostCheckBox = ((CheckBox)findViewById(R.id.boost));
        this.boostCheckBox.setOnClickListener(this);
        // The enhancer uses session 0 and exists only from API 19. If it cannot be created, the
        // boost box is hidden; below API 19 the box keeps its layout visibility and the enhancer
        // stays null.
        if (Build.VERSION.SDK_INT >= 19) {
            try
            {
                this.loudnessEnhancer = new LoudnessEnhancer(0);
                this.boostCheckBox.setVisibility(View.VISIBLE);
            }
            catch (Exception localExceptionb)
            {
                this.boostCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the enhancer is released here; onPause has already released the equalizer and player.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        if (this.loudnessEnhancer != null) {
            this.loudnessEnhancer.release();
        }
    }

    /**
     * The equalizer and player are released on every pause, and onResume builds new ones.
     */
    protected void onPause()
    {
        super.onPause();
        SharedPreferences.Editor localEditor = this.prefs.edit();
        // From now on, each onCreate reads FIRSTLOAD as true and counts a launch for the rating
        // prompt.
        localEditor.putBoolean("FIRSTLOAD", true);
        localEditor.commit();
        if (this.equalizer != null) {
            releaseEqualizer();
        }
        if (this.player != null) {
            this.player.release();
        }
    }

    protected void onResume()
    {
        // A new equalizer is built only when none exists or it has lost control. It runs before
        // the player below, so it uses the session id stored so far: 0 on the first resume, or the
        // previous player's afterwards.
        if ((this.equalizer == null) || (!this.equalizer.hasControl())) {
            initEqualizer();
        }
        this.player = new MediaPlayer();
        try
        {
            AssetFileDescriptor localAssetFileDescriptor = getAssets().openFd("3.mp3");
            this.player.setDataSource(localAssetFileDescriptor.getFileDescriptor(), localAssetFileDescriptor.getStartOffset(), localAssetFileDescriptor.getLength());
            this.audioSessionId = this.player.getAudioSessionId();
            // The descriptor can be closed once setDataSource has returned, because the player
            // keeps its own reference.
            localAssetFileDescriptor.close();
            this.player.prepare();
            this.player.setLooping(true);
        }
        catch (Exception localException)
        {
            // Any failure is only printed, and the player stays assigned but unprepared.
            localException.printStackTrace();
        }
        super.onResume();
    }
}
