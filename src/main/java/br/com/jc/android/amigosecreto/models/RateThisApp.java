/*
 * Decides when to ask the user to rate the app and shows the prompt. onCreate counts a launch in
 * preferences, records the time of the first counted launch and copies the stored values into
 * static fields. showRateDialogIfNeeded reads only those fields, so onCreate must run first in
 * each process. The dialog's buttons either open the store page and opt out, opt out directly, or
 * clear the stored counts so that counting starts again.
 */
package br.com.jc.android.amigosecreto.models;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Asks the user to rate the app once it has been installed for some days and launched some
 * times. Counts are kept in preferences.
 */
public class RateThisApp {

    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";

    /**
     * Defaults to 7 install days and 10 launches until init supplies another Config.
     */
    private static Config sConfig = new Config(7, 10);
    private static Callback sCallback;
    /**
     * In-memory copies of the stored values; starting at now, 0 and false means the default
     * criteria are not met before onCreate runs.
     */
    private static Date mInstallDate = new Date();
    private static int mLaunchTimes = 0;
    private static boolean mOptOut = false;

    public static void init(Config config) {
        sConfig = config;
    }

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    /**
     * Counts a launch; call it from the launcher's onCreate.
     */
    public static void onCreate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A stored 0 means there is no date yet, so the first launch, or the first after
        // clearCounts, sets it to now.
        if (pref.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, new Date().getTime());
        }
        editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        // commit writes synchronously, so the reads below see the new date and count.
        editor.commit();

        mInstallDate = new Date(pref.getLong(KEY_INSTALL_DATE, 0));
        mLaunchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
        mOptOut = pref.getBoolean(KEY_OPT_OUT, false);
    }

    /**
     * Returns whether the dialog was shown.
     */
    public static boolean showRateDialogIfNeeded(Context context) {
        if (shouldShowRateDialog()) {
            showRateDialog(context);
            return true;
        }
        return false;
    }

    private static boolean shouldShowRateDialog() {
        if (mOptOut) {
            return false;
        }
        long threshold = TimeUnit.DAYS.toMillis(sConfig.mCriteriaInstallDays);
        // Both criteria must hold; with the defaults, 10 launches on day 3 still wait until 7 days
        // have passed since mInstallDate.
        return mLaunchTimes >= sConfig.mCriteriaLaunchTimes
                && new Date().getTime() - mInstallDate.getTime() >= threshold;
    }

    private static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Avalie o app")
                .setMessage("Está gostando do app? Deixe sua avaliação na loja.")
                .setPositiveButton("Avaliar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sCallback != null) {
                            sCallback.onYesClicked();
                        }
                        // Opens this app's page in the store through the market scheme, using the
                        // package name.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName()));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no store app on this device
                        }
                        // Opts out whether or not a store app was found, so the prompt does not
                        // come back.
                        setOptOut(context, true);
                    }
                })
                .setNeutralButton("Mais tarde", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sCallback != null) {
                            sCallback.onCancelClicked();
                        }
                        // The opt-out flag stays false, so the prompt can return once both
                        // criteria are met again.
                        clearCounts(context);
                    }
                })
                .setNegativeButton("Não, obrigado", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sCallback != null) {
                            sCallback.onNoClicked();
                        }
                        // Declining opts out for good, the same as rating.
                        setOptOut(context, true);
                    }
                })
                .show();
    }

    /**
     * "Later": the criteria are counted again from now.
     */
    private static void clearCounts(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .remove(KEY_INSTALL_DATE).remove(KEY_LAUNCH_TIMES).commit();
    }

    /**
     * Updates both the stored flag and the static copy, so the current process stops asking at
     * once.
     */
    private static void setOptOut(Context context, boolean optOut) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_OPT_OUT, optOut).commit();
        mOptOut = optOut;
    }

    /**
     * Thresholds read by shouldShowRateDialog: the minimum number of days since mInstallDate and
     * the minimum launch count.
     */
    public static class Config {
        private int mCriteriaInstallDays;
        private int mCriteriaLaunchTimes;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.mCriteriaInstallDays = criteriaInstallDays;
            this.mCriteriaLaunchTimes = criteriaLaunchTimes;
        }
    }

    /**
     * Optional hooks, each run before its button's own action when a callback is set.
     */
    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }
}
