package com.pelnotra.mp3player.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Utilities {

    /**
     * Choices of the sleep timer in minutes; 0 switches it off.
     */
    private static final int[] SLEEP_MINUTES = {0, 15, 30, 45, 60, 90};
    private static Handler sleepHandler;
    private static final Runnable stopMusic = new Runnable() {
        @Override
        public void run() {
            if (G.serviceMusic != null) {
                G.serviceMusic.pause();
            }
        }
    };

    /**
     * Returns the colour with its brightness (the V of HSV) multiplied by factor and clamped to
     * 0..1: below 1 darker, above 1 brighter.
     */
    public static int getBrightness(String color, double factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        hsv[2] = (float) Math.max(0, Math.min(1, hsv[2] * factor));
        return Color.HSVToColor(hsv);
    }

    /**
     * Opens this app's page in the store.
     */
    public static void rateApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
    }

    /**
     * The sleep timer: the picked number of minutes replaces any running timer, and when they run
     * out the music stops. "Off" cancels the timer.
     */
    public static void showSleepTimerDialog(final Context context) {
        final String[] labels = new String[SLEEP_MINUTES.length];
        labels[0] = "Off";
        for (int i = 1; i < labels.length; i++) {
            labels[i] = SLEEP_MINUTES[i] + " minutes";
        }
        new AlertDialog.Builder(context)
                .setTitle("Sleep timer")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sleepHandler == null) {
                            sleepHandler = new Handler(Looper.getMainLooper());
                        }
                        sleepHandler.removeCallbacks(stopMusic);
                        if (which > 0) {
                            sleepHandler.postDelayed(stopMusic, SLEEP_MINUTES[which] * 60000L);
                            Toast.makeText(context, "The music stops in " + labels[which], Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Sleep timer off", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }
}
