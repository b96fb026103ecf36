package com.solteno;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CommonUtilities {

    /**
     * Tag used on log messages.
     */
    static final String TAG = "CommonUtilities";

    // Tag used to disable acceptance from GCM if needed
    static final boolean ENABLE_TOA_ACCEPTANCE = false;

    /**
     * Receivers must register for this exact action; the text is carried under EXTRA_MESSAGE.
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.solteno.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     * <p>
     * This method is defined in the common helper because it's used both by
     * the UI and the background service.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Log.d(TAG, "displayMessage");
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Delivered only to this app's receivers registered for the action.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


}
