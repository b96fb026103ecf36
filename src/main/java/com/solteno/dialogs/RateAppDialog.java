/*
 * Counts app launches in a private preferences file and, once enough launches and days have
 * passed, overlays a rate-the-app prompt on the calling activity. appLaunched updates the counters
 * through one editor, optionally blurs a view for the prompt's background, shows the prompt and
 * then applies the editor. The prompt's Never button later writes a flag through that same editor,
 * and the flag makes every following appLaunched return at once.
 */
package com.solteno.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.renderscript.RenderScript;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solteno.util.AppSettings;
import com.solteno.util.BlurProcessor;
import com.solteno.util.LowMemoryBitmap;
import com.galdavex.netcab.R;

public class RateAppDialog {

    private static final int DAYS_UNTIL_PROMPT = 3;//Min number of days
    private static final int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

    public static void appLaunched(Context mContext, View viewToBlur) {
        SharedPreferences prefs = mContext.getSharedPreferences("AppRate", Context.MODE_PRIVATE);
        // Once the flag is set, the counters are no longer updated either.
        if (prefs.getBoolean("neverShowAgain", false)) {
            return ;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
        // Zero stands for "not recorded yet", so the first call stores the current time and every
        // later call keeps it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, three days, still within int range.
            // Neither counter is reset, so once both limits pass the prompt returns on each call
            // until Never is pressed; Rate and Remind me later only hide it.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {

                Bitmap bgBlur = null;
                // Unlike HapticDialog, only Ekstra mode triggers the capture here.
                if (viewToBlur != null && AppSettings.getEnableEkstraMode()){
                    LowMemoryBitmap lowMemoryBitmap = BlurProcessor.getLowMemoryBitmapFromView(viewToBlur, mContext);
                    RenderScript rs = RenderScript.create(mContext.getApplicationContext());
                    BlurProcessor blurProcessor = new BlurProcessor(rs);
                    bgBlur = blurProcessor.blur(lowMemoryBitmap.getBitmap(), 10, 1);
                }

                View v = showRateDialog(mContext, editor);
                if (v != null && bgBlur != null && AppSettings.getEnableEkstraMode()){
                    v.setBackground(new BitmapDrawable(mContext.getResources(), bgBlur));
                }
            }
        }

        // Applied after the prompt is built, so the counts are saved whether or not it was shown.
        editor.apply();
    }

    /**
     * mContext must be an Activity, as the cast requires. Returns the inner rlRateAppDialog view,
     * which receives the blurred background.
     */
    private static View showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        Activity activity = (Activity)mContext;
        final RelativeLayout rateAppDialog = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.rate_app_dialog, null);
        activity.addContentView(rateAppDialog, activity.getWindow().getAttributes());
        RelativeLayout v = rateAppDialog.findViewById(R.id.rlRateAppDialog);
        TextView tvText = rateAppDialog.findViewById(R.id.tvRateAppMessage);
        // The {0} placeholder in the message is replaced with the configured app name.
        tvText.setText(mContext.getResources().getString(R.string.rate_app_message).replace("{0}", AppSettings.getAppName()));
        rateAppDialog.setVisibility(View.VISIBLE);
        rateAppDialog.bringToFront();

        Button btnRate, btnRemindMeLater, btnNeverShowAgain;
        btnRate = rateAppDialog.findViewById(R.id.btnRate);
        btnRemindMeLater = rateAppDialog.findViewById(R.id.btnRemindMeLater);
        btnNeverShowAgain = rateAppDialog.findViewById(R.id.btnNeverShowAgain);
        btnRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rateAppDialog.setVisibility(View.GONE);
                // Opens this package's store listing through the market: URI scheme.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
            }
        });

        btnRemindMeLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rateAppDialog.setVisibility(View.GONE);
            }
        });

        btnNeverShowAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rateAppDialog.setVisibility(View.GONE);
                // Writes the flag that makes appLaunched return early from now on, using commit so
                // it is stored synchronously.
                if (editor != null) {
                    editor.putBoolean("neverShowAgain", true);
                    editor.commit();
                }
            }
        });

        return v;
    }
}
