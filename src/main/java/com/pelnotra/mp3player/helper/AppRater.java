/*
 * Counts app launches in the shared preference file and shows a rating dialog once both limits are
 * reached: enough launches, and enough days since the first counted launch. app_launched stores
 * the new count and first-launch time on every call, then decides whether to prompt. The dialog's
 * buttons open the store page, restart the counting, or record LIKE_APP as false.
 */
package com.pelnotra.mp3player.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.activities.SettingsFragment;

/**
 * Asks for a rating once the app has been launched often enough over enough days.
 */
public class AppRater {

    /**
     * Both limits must hold together: with these values the seventh counted launch prompts only if
     * at least three days have passed since the first, and DAYS_UNTIL_PROMPT * DAY is that wait in
     * milliseconds as a long.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String LAUNCH_COUNT = "com.audio.music.player.rater_launch_count";
    private static final String FIRST_LAUNCH = "com.audio.music.player.rater_first_launch";

    public static void app_launched(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // A missing count reads as 0, so the very first launch stores 1.
        long launches = sp.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = sp.getLong(FIRST_LAUNCH, 0);
        // 0 means no first launch is stored yet, on a fresh install or after Later removed the
        // key, so the current time starts the wait.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        // Written before the check, so the launch is counted whether or not the dialog then shows.
        sp.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).commit();
        if (launches >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY) {
            showRateDialog(context, sp);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences sp) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this MP3 player, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utilities.rateApp(context);
                        // Rate and No thanks both record LIKE_APP as false; neither of them
                        // touches the launch count or the first-launch time.
                        sp.edit().putBoolean(SettingsFragment.LIKE_APP, false).commit();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Counting starts again, so the prompt returns after the same thresholds.
                        sp.edit().remove(LAUNCH_COUNT).remove(FIRST_LAUNCH).commit();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sp.edit().putBoolean(SettingsFragment.LIKE_APP, false).commit();
                    }
                })
                .show();
    }
}
