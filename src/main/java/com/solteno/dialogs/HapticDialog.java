/*
 * Shows a confirmation overlay inside the activity: it inflates a layout and adds it on top of the
 * activity's content instead of opening a separate dialog window. The five-argument
 * showHapticDialog builds the overlay, fills its two texts and sets up one or two buttons
 * according to the button type. Each press reports a response together with the caller's dialog
 * type. The overload that takes an anchor view first blurs that view and may use the blur as the
 * overlay's background. A static alertOn flag, shared by all instances, lets only one overlay show
 * at a time; button presses, hideHapticDialog and the detach listener clear it.
 */
package com.solteno.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.RenderScript;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solteno.util.AppSettings;
import com.solteno.util.BlurProcessor;
import com.solteno.util.LowMemoryBitmap;
import com.galdavex.netcab.R;

public class HapticDialog{

    /**
     * Handed back unchanged to the listener so one callback can tell which question was answered;
     * nothing in this class branches on it.
     */
    public enum HapticDialogType {
        Login,
        DoNothing,
        CancelTaxi,
        OrderCancelled,
        RemoveFrameMapView,
        DidntGetTaxi,
        CloseApp,
        OrderOnSelectedRide,
        ConfirmDifferentLocation,
        ConfirmPrice
    }

    /**
     * Yes and No come only from YesNo dialogs; Close and Confirm dialogs report Neutral.
     */
    public enum HapticDialogResponse {
        Yes,
        No,
        Neutral,
    }

    public enum HapticDialogButtonType {
        YesNo,
        Close,
        Confirm,
    }

    private Activity activity;
    private View lastHapticDialogView;
    /**
     * Static, so it holds across every HapticDialog instance: while it is true, any further show
     * call returns null and shows nothing.
     */
    private static boolean alertOn;

    public HapticDialog(Activity activity) {
        this.activity = activity;
    }

    public interface HapticDialogResultListener {
        void onButtonPressed(HapticDialogResponse response, HapticDialogType dialogType);
    }

    /**
     * Returns whether the captured anchor bitmap was flagged low-memory, or false when nothing was
     * captured. Capture and blur run only with a non-null anchor and Ekstra or Zandra mode on. The
     * blur becomes the background only in Ekstra mode and only if an overlay was shown; a null
     * from the inner call, because another overlay is up, drops it.
     */
    public boolean showHapticDialog(String top, String center, final HapticDialogButtonType buttonType, final HapticDialogResultListener listener, final HapticDialogType dialogType, View anchorView) {

        boolean lowMemory = false;
        Bitmap bgBlur = null;
        if (anchorView != null && (AppSettings.getEnableEkstraMode() || AppSettings.getEnableZandraMode())){
            LowMemoryBitmap lowMemoryBitmap = BlurProcessor.getLowMemoryBitmapFromView(anchorView, activity);
            lowMemory = lowMemoryBitmap.isLowMemory();
            RenderScript rs = RenderScript.create(activity.getApplicationContext());
            BlurProcessor blurProcessor = new BlurProcessor(rs);
            // A new RenderScript context is created on every call that reaches this branch.
            bgBlur = blurProcessor.blur(lowMemoryBitmap.getBitmap(), 10, 1);
        }

        View v = showHapticDialog(top, center, buttonType, listener, dialogType);
        if (v != null && bgBlur != null && AppSettings.getEnableEkstraMode()){
            v.setBackground(new BitmapDrawable(activity.getResources(), bgBlur));
        }

        return lowMemory;
    }

    /**
     * Returns the inner rlHapticDialog view, which the overload above uses as the blur target, or
     * null when an overlay is already on and this call does nothing. The button handlers capture
     * listener and dialogType, so the listener must be non-null by the time a button is pressed.
     */
    public View showHapticDialog(String top, String center, final HapticDialogButtonType buttonType, final HapticDialogResultListener listener, final HapticDialogType dialogType) {

        if (!alertOn) {
            // Each call inflates and adds a new view on top of the content; this instance's last
            // one, answered or hidden by now, is removed.
            if (lastHapticDialogView != null && lastHapticDialogView.getParent() != null)
                ((ViewGroup) lastHapticDialogView.getParent()).removeView(lastHapticDialogView);
            alertOn = true;
            final View hapticDialog = activity.getLayoutInflater().inflate(R.layout.haptic_dialog, null);
            lastHapticDialogView = hapticDialog;
            activity.addContentView(hapticDialog, activity.getWindow().getAttributes());
            // A dialog still up when its screen goes away, with Back or a destroy, no longer
            // holds back the next one.
            hapticDialog.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Only a still-visible overlay clears the flag on detach; an answered or
                    // hidden one is GONE and has already cleared it, so its later removal leaves
                    // the flag as it is.
                    if (v.getVisibility() == View.VISIBLE)
                        alertOn = false;
                }
            });
            View v = hapticDialog.findViewById(R.id.rlHapticDialog);
            TextView tvTop = hapticDialog.findViewById(R.id.myalertTopNew);
            tvTop.setText(top);
            TextView tvCenter = hapticDialog.findViewById(R.id.myalertCenterNew);
            tvCenter.setText(center);
            hapticDialog.setVisibility(View.VISIBLE);
            // Moves the overlay to the end of its parent's child list so it draws above the rest
            // of the content.
            hapticDialog.bringToFront();

            Button btnYes, btnNo;
            btnYes = (Button) hapticDialog.findViewById(R.id.btnYes);
            btnNo = (Button) hapticDialog.findViewById(R.id.btnNo);
            if (buttonType == HapticDialogButtonType.YesNo){
                btnYes.setText(activity.getResources().getString(R.string.myyes));
                btnYes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each handler hides the overlay and clears the flag before calling back,
                        // so the listener may open the next overlay from inside the callback.
                        hapticDialog.setVisibility(View.GONE);
                        alertOn = false;
                        listener.onButtonPressed(HapticDialogResponse.Yes, dialogType);
                    }
                });
                btnYes.setVisibility(View.VISIBLE);

                btnNo.setText(activity.getResources().getString(R.string.myno));
                btnNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hapticDialog.setVisibility(View.GONE);
                        alertOn = false;
                        listener.onButtonPressed(HapticDialogResponse.No, dialogType);
                    }
                });
                btnNo.setVisibility(View.VISIBLE);
            }
            else if (buttonType == HapticDialogButtonType.Close || buttonType == HapticDialogButtonType.Confirm){
                btnYes.setText(activity.getResources().getString(R.string.close));
                if (buttonType == HapticDialogButtonType.Confirm){
                    btnYes.setText(activity.getResources().getString(R.string.done));
                }
                btnYes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hapticDialog.setVisibility(View.GONE);
                        alertOn = false;
                        listener.onButtonPressed(HapticDialogResponse.Neutral, dialogType);
                    }
                });

                btnNo.setVisibility(View.GONE);
            }


            return v;
        }

        return null;
    }

    /**
     * Hides only this instance's last overlay, and only while the shared flag is on; the view
     * stays attached until the next show call removes it.
     */
    public void hideHapticDialog(){
        if (alertOn && lastHapticDialogView != null) {
            lastHapticDialogView.setVisibility(View.GONE);
            alertOn = false;
        }
    }
}
