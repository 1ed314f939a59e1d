package com.alrerel.doubletap.new2019.utils;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.alrerel.doubletap.new2019.services.NLService;

public class Utils {

    /**
     * One combined result: PERMISSION_GRANTED only when every permission is granted.
     */
    public int checkPermissions(String[] permissions, Context context) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the app's own notification listener is enabled in the system settings.
     */
    public boolean isNLServiceRunning(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (enabled == null) {
            return false;
        }
        ComponentName listener = new ComponentName(context, NLService.class);
        for (String name : enabled.split(":")) {
            if (listener.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the app's store page, or its web page where no store app answers.
     */
    public void rateApp(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Plays a raw sound (0: none) and vibrates for a duration in milliseconds (0: none), as the
     * lock and the unlock do.
     */
    public void playSoundAndVibrate(Context context, int soundId, long vibrateDuration) {
        if (soundId != 0) {
            // Builds an android.resource URI from the raw resource id, so the file can be opened by
            // id without a file path.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
            // A new player is created for every sound, and it releases itself when playback
            // completes. Quick repeated calls can therefore overlap sounds.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(context, uri);
                // The stream type is set before prepare() because MediaPlayer only honours it in
                // that state.
                mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mp.prepare();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
            } catch (Exception e) {
                // Any failure to open or play the sound is printed and ignored.
                e.printStackTrace();
            }
        }
        if (vibrateDuration != 0) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(vibrateDuration);
            }
        }
    }

    /**
     * Registers a receiver for the app's own broadcasts (and system ones), not exported to other
     * apps where the platform asks for that choice.
     */
    public void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
