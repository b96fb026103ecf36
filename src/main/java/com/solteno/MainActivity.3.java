package com.solteno;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.renderscript.RenderScript;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solteno.activity.ActivityActiveVehicles;
import com.solteno.activity.ActivityChangeCreditCard;
import com.solteno.activity.ActivityConnected;
import com.solteno.activity.ActivityPayment;
import com.solteno.activity.MessagingActivity;
import com.solteno.dialogs.HapticDialog;
import com.solteno.permission.Permission;
import com.solteno.util.AppSettings;
import com.solteno.util.ApplicationUpdater;
import com.solteno.util.BlurProcessor;
import com.solteno.util.LowMemoryBitmap;
import com.galdavex.netcab.R;
import org.osmdroid.util.GeoPoint;

/**
 * Our main activity displays the map and the user's location on it.
 */
public class MainActivity extends ActivityConnected implements
        SendMessageTask.OnTaxiServiceResponseListener,
        OnClickListener,
        GPSTracker.OnGPSTracker,
        SendMessageTask.OnTaxiServiceEkstraListener,
        FusedLocationTracker.FusedLocationTrackerInterface {

    private Button btnLoginLogout;
    private boolean enableLoginLogout = true;
    private ImageButton btnOpenMenu;
    private float x1, x2;
    private double latitude = 0.0d, longitude = 0.0d;
    /**
     * Static, so the value is shared by every instance of this activity and survives its
     * recreation.
     */
    public static boolean mapHasMoved;
    boolean alertOn=false;
    RelativeLayout layout_parent_main;
    View view;

    private View menuView;
    private View menuViewLayout;
    private int menuViewLeft, menuViewRightMargin;
    private boolean menuViewOpen;
    Permission permission= new Permission(this);
    ApplicationUpdater applicationUpdater;

    Location myTrueLocation;

    /**
     * Opens the company website in a browser.
     */
    private OnClickListener followLinkOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri website = Uri.parse(getResources().getString(R.string.company_website));
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, website);
            startActivity(browserIntent);
        }
    };

    /**
     * Receives which button was pressed, together with the dialog type and the data passed to
     * showHapticDialog, so one listener can serve several dialogs.
     */
    private interface HapticDialogResultListener{
        void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType dialogType, Object additionalData);
    }

    /**
     * Displays and hides button for switching to the messages screen, and sets the button behaviour.
     * @param bookInProgress if true the messaging screen is opened, otherwise the user is informed
     *                       that there are no active orders when current status is equal to -1.
     * @param currentStatus current status of the order.
     */
    public void showHideMessageButton(final boolean bookInProgress, final int currentStatus){
        if (com.solteno.util.AppSettings.getEnableMessagingAndPushNotifications()){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            int unreadMessages = prefs.getInt("msgs_unread", 0);
            Button msgButton = (Button) findViewById(R.id.message_btn);

            // The unread count is shown only when logged in and a booking is in progress;
            // otherwise the plain label is shown even if messages are waiting.
            if (unreadMessages > 0 && Settings.getInstance(getApplicationContext()).getLoginActive() && bookInProgress){
                msgButton.setText(String.format("%s (%s)", getResources().getText(R.string.btn_messages_text), Integer.toString(unreadMessages)));
            } else {
                msgButton.setText(getResources().getText(R.string.btn_messages_text));
            }

            msgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Settings.getInstance(getApplicationContext()).getLoginActive()){
                        if (bookInProgress){
                            Intent mgsAct = new Intent(MainActivity.this, MessagingActivity.class);
                            // Request codes 7, 8, 11, 12 and 13 identify which screen returned a
                            // result, so each must stay unique within this activity.
                            startActivityForResult(mgsAct, 7);
                        } else {
                            // When logged in with no booking in progress, the dialog appears only
                            // for status -1; any other status makes the tap do nothing.
                            if (currentStatus == -1)
                                showHapticDialog(getResources().getString(R.string.dialog_no_active_orders_title),
                                        getResources().getString(R.string.dialog_no_active_orders_message),
                                        HapticDialog.HapticDialogButtonType.Close,
                                        hapticDialogResultListener,
                                        HapticDialog.HapticDialogType.DoNothing,
                                        null,
                                        layout_parent_main);
                        }
                    } else {
                        showHapticDialog(getResources().getString(R.string.title_activity_register_login),
                                String.format(getResources().getString(R.string.dialog_login_to_use_function), getResources().getString(R.string.btn_messages_text)),
                                HapticDialog.HapticDialogButtonType.YesNo,
                                hapticDialogResultListener,
                                HapticDialog.HapticDialogType.Login,
                                null,
                                layout_parent_main);
                    }
                }
            });

            LinearLayout ll = (LinearLayout) findViewById(R.id.message_layout);
            findViewById(R.id.sep_mnu_06).setVisibility(View.VISIBLE);
            ll.setVisibility(View.VISIBLE);
        } else {
            LinearLayout ll = (LinearLayout) findViewById(R.id.message_layout);
            View sep = findViewById(R.id.sep_mnu_06);

            // These views may be absent from the current menu layout, so they are hidden only when
            // both exist.
            if (ll != null && sep != null) {
                sep.setVisibility(View.GONE);
                ll.setVisibility(View.GONE);
            }
        }
    }

    private boolean isFirstLocationChange = true;

    /**
     * Sets the user marker on main map, and does automatic re-centering of the map.
     * @param location started or other activity sent user's location.
     */
    @Override
    public void onLocationReceived(Location location) {

        // Without fine location permission the update is ignored, and the stored coordinates and
        // marker keep their old values.
        if (!permission.checkFineLocationPermission())
            return;

        // A stored position of exactly 0,0 is taken to mean no fix yet, which forces one re-centre
        // even if the user has moved the map.
        if (latitude == 0.0d && longitude == 0.0d)
            isFirstLocationChange = true;

        latitude = location.getLatitude();
        longitude = location.getLongitude();

        // Keeps the latest raw fix independent of the map centre.
        myTrueLocation= new Location("myTrueLocation1x33");

        myTrueLocation.setLatitude(latitude);
        myTrueLocation.setLongitude(longitude);

        Log.d("onLocationReceived", latitude + ", " + longitude);

        Location tmpCenter = new Location("tmpCenter");
        tmpCenter.setLatitude(latitude);
        tmpCenter.setLongitude(longitude);

        // The map follows the user only until they move it, except on the first fix, which always
        // centres it.
        if (!mapHasMoved || isFirstLocationChange) {
            markMyLocation();
            dynamicCenterMap(new GeoPoint(latitude, longitude));
        }
        locationUpdate();

        // Cleared only after the first re-centre, so one update always centres the map.
        isFirstLocationChange = false;
    }

    /**
     * Shows haptic (alert) dialog on the main screen.
     * @param title title.
     * @param message message.
     * @param buttonType click behaviour (per defined buttonType).
     * @param hapticDialogResultListener listener for haptic dialog.
     * @param dialogType the type you created for the current action when called.
     * @param additionalData data associated with current request.
     * @param backgroundView if not null, it will be used for background transformation.
     */
    private void showHapticDialog(final String title, final String message, final HapticDialog.HapticDialogButtonType buttonType,
                                  final HapticDialogResultListener hapticDialogResultListener, final HapticDialog.HapticDialogType dialogType,
                                  final Object additionalData, View backgroundView){

        // The blur is computed before checking whether a dialog is already up; when the inner call
        // returns null the blurred bitmap is not used.
        Bitmap blurredImage = null;
        //this part replaces background of the haptic dialog with a blurred image of the view.
        if (backgroundView != null && AppSettings.getEnableEkstraMode()) {
            LowMemoryBitmap lowMemoryBitmap = BlurProcessor.getLowMemoryBitmapFromView(backgroundView, this);
            RenderScript rs = RenderScript.create(getApplicationContext());
            BlurProcessor blurProcessor = new BlurProcessor(rs);

            int renderScriptedRadius = 10;
            int radius = 1;

            blurredImage = blurProcessor.blur(lowMemoryBitmap.getBitmap(), renderScriptedRadius, radius);
        }

        View hapticDialog = showHapticDialog(title, message, buttonType, hapticDialogResultListener, dialogType, additionalData);

        // The blurred background is applied only when a dialog was actually shown and Ekstra mode
        // is on.
        if (hapticDialog!=null && blurredImage != null && AppSettings.getEnableEkstraMode())
            hapticDialog.setBackground(new BitmapDrawable(getResources(), blurredImage));
    }

    /**
     * shows haptic (alert) dialog on the main screen.
     * @param title title.
     * @param message message.
     * @param buttonType click behaviour (per defined buttonType).
     * @param hapticDialogResultListener listener for haptic dialog.
     * @param dialogType the type you created for the current action when called.
     * @param additionalData data associated with current request.
     * @return the dialog view, or null if a dialog is already shown.
     */
    private View showHapticDialog(final String title, final String message, final HapticDialog.HapticDialogButtonType buttonType,
                                  final HapticDialogResultListener hapticDialogResultListener, final HapticDialog.HapticDialogType dialogType,
                                  final Object additionalData){

        // alertOn is cleared only inside the button handlers below, so while one dialog is up
        // every further call returns null and its message is dropped rather than queued.
        if (!alertOn){
            alertOn=true;

            final View dialog = findViewById(R.id.haptic_dialog);

            TextView topText = (TextView) dialog.findViewById(R.id.myalertTopNew);
            topText.setText(title);

            TextView centerText = (TextView) dialog.findViewById(R.id.myalertCenterNew);
            centerText.setText(message);

            dialog.setVisibility(View.VISIBLE);
            dialog.bringToFront();

            Button yesButton = (Button) findViewById(R.id.btnYes);
            Button noButton = (Button) findViewById(R.id.btnNo);

            if (buttonType == HapticDialog.HapticDialogButtonType.YesNo) {
                yesButton.setText(getResources().getString(R.string.myyes));
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.setVisibility(View.GONE);
                        alertOn = false;
                        hapticDialogResultListener.onButtonPressed(HapticDialog.HapticDialogResponse.Yes, dialogType, additionalData);
                    }
                });
                yesButton.setVisibility(View.VISIBLE);

                noButton.setText(getResources().getString(R.string.myno));
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.setVisibility(View.GONE);
                        alertOn = false;
                        hapticDialogResultListener.onButtonPressed(HapticDialog.HapticDialogResponse.No, dialogType, additionalData);
                    }
                });
                noButton.setVisibility(View.VISIBLE);
            }
            else if (buttonType == HapticDialog.HapticDialogButtonType.Close || buttonType == HapticDialog.HapticDialogButtonType.Confirm) {
                yesButton.setText(getResources().getString(R.string.close));

                if (buttonType == HapticDialog.HapticDialogButtonType.Confirm) {
                    yesButton.setText(getResources().getString(R.string.done));
                }

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.setVisibility(View.GONE);
                        alertOn = false;
                        hapticDialogResultListener.onButtonPressed(HapticDialog.HapticDialogResponse.Neutral, dialogType, additionalData);
                    }
                });
                noButton.setVisibility(View.GONE);
            }

            return dialog;
        }

        return null;
    }

    /**
     * Initialize the left hand side menu, and set the relevant on click action to the created buttons.
     */
    public void initLeftMenu() {

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so the layout params of the map frame are applied; it is
        // added to layout_parent_main below.
        menuView = layoutInflater.inflate(R.layout.lefthand_menu, (ViewGroup)findViewById(R.id.framelayoutMap), false);
        menuViewLayout = menuView.findViewById(R.id.lefthand_menu_layout);

        ImageButton closeMenuButton = (ImageButton) menuView.findViewById(R.id.btnCloseMenu);

        if (closeMenuButton != null) {
            closeMenuButton.setOnClickListener(this);
            // Gives the close button the same id as the book-now frame, so both reach
            // onClick(this) with one id and are handled the same way.
            closeMenuButton.setId(R.id.book_now_frame_layout_button);
        }

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_parent_main);
        // The menu must be attached here before the findViewById calls below, because those menu
        // buttons are looked up through the activity's view tree.
        rl.addView(menuView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
            // 60 dp left uncovered to the right of the open menu, converted to pixels for the
            // current display density.
            int margin = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60.f, getResources().getDisplayMetrics());
        params.rightMargin = margin;

        Display display = getWindowManager().getDefaultDisplay();
        Point outMetrics = new Point ();
        display.getSize(outMetrics);
        int dwidth = outMetrics.x;

        // Parks the menu off-screen to the left. Its width is the screen width minus the right
        // margin, so shifting it by that amount hides it exactly; for a 1080 px screen at density
        // 3 the margin is 180 px and the shift is -900 px.
        menuView.setTranslationX(-dwidth+margin);

        menuViewOpen = false;
        // Stores the screen width and margin for toggleLeftMenu, which computes its open and
        // closed positions from them.
        menuViewLeft = dwidth;
        menuViewRightMargin = margin;

        FrameLayout bookNowButton = (FrameLayout) findViewById(R.id.btnBookNowFrameLayout);
        bookNowButton.setOnClickListener(this);
        bookNowButton.setId(R.id.book_now_frame_layout_button);

        btnLoginLogout = (Button) findViewById(R.id.btn_mnu_login_logout);
        // Keeps the login/logout button's enabled state across rebuilds of the menu.
        btnLoginLogout.setEnabled(enableLoginLogout);

        // Starts the message button in its "no booking" state: no unread count, and a tap while
        // logged in reports that there are no active orders.
        showHideMessageButton(false, -1);

        Button btnSettings = (Button) findViewById(R.id.setting_btn);
        Button btnFindLocation = (Button) findViewById(R.id.btn_mnu_find_loc);
        final Button btnCreditCard = (Button) findViewById(R.id.credit_card_btn);

        LinearLayout lSettings = (LinearLayout) findViewById(R.id.setting_layout);
        View viewSettings = findViewById(R.id.sep_mnu_04);

        LinearLayout lOrderHistory = (LinearLayout) findViewById(R.id.order_history_layout);
        View viewOrderHistory = findViewById(R.id.sep_mnu_03);
        lOrderHistory.setVisibility(View.VISIBLE);
        viewOrderHistory.setVisibility(View.VISIBLE);

        Button btnOrderHistory = (Button) findViewById(R.id.order_history_btn);
        btnOrderHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Settings.getInstance(getApplicationContext()).getLoginActive()) {
                    Intent history = new Intent(MainActivity.this, OrderHistoryActivity.class);
                    startActivityForResult(history, 8);
                } else {
                    showHapticDialog(getString(R.string.title_activity_register_login),
                            String.format(getString(R.string.dialog_login_to_use_function), getString(R.string.order_history)),
                            HapticDialog.HapticDialogButtonType.YesNo,
                            hapticDialogResultListener,
                            HapticDialog.HapticDialogType.Login,
                            null,
                            layout_parent_main);
                }

            }
        });

        btnSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingClick(v);
            }
        });

        // The card menu entry exists only when the estimated price is shown after the ride;
        // otherwise its whole row is hidden.
        if (AppSettings.getEstimatedPriceShownAfterRide()) {
            btnCreditCard.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Settings.getInstance(MainActivity.this).getLoginActive()) {

                        Intent credit = new Intent(MainActivity.this, ActivityChangeCreditCard.class);
                        startActivityForResult(credit, 12);
                    }
                    else {
                        showHapticDialog(getString(R.string.title_activity_register_login),
                                String.format(getString(R.string.dialog_login_to_use_function), getString(R.string.bt_card_details)),
                                HapticDialog.HapticDialogButtonType.YesNo,
                                hapticDialogResultListener,
                                HapticDialog.HapticDialogType.Login,
                                null,
                                layout_parent_main);
                    }
                }
            });

            btnCreditCard.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press opens the payment screen with these fixed tariff values
                    // rather than values from settings.
                    Intent intentPayment = new Intent(MainActivity.this, ActivityPayment.class);

                    intentPayment.putExtra("startRidePrice", 1.19);
                    intentPayment.putExtra("kilometerPrice", 6.12);
                    intentPayment.putExtra("waitTimePrice", 0.47);

                    startActivityForResult(intentPayment, 13);

                    // Returning false lets a normal click follow the long press as well.
                    return false;
                }
            });
        }
        else {
            findViewById(R.id.credit_card_layout).setVisibility(View.GONE);
        }

        // While logged out, the settings row and its separator are hidden.
        if(!Settings.getInstance(getApplicationContext()).getLoginActive()) {
            btnLoginLogout.setText(getResources().getString(R.string.login));
            lSettings.setVisibility(View.GONE);
            viewSettings.setVisibility(View.GONE);
            // The button's id is switched to match the login state, so the shared onClick can tell
            // login from logout by id.
            btnLoginLogout.setId(R.id.login_button);
            btnLoginLogout.setOnClickListener(this);
        } else {
            btnLoginLogout.setText(getResources().getString(R.string.logout));
            lSettings.setVisibility(View.VISIBLE);
            viewSettings.setVisibility(View.VISIBLE);
            btnLoginLogout.setId(R.id.logout_button);
            btnLoginLogout.setOnClickListener(this);
        }

        btnFindLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutClicked(v);
            }
        });

        TextView tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
        ImageView ivFollowLink = (ImageView) findViewById(R.id.ivFollowLink);
        ivFollowLink.setVisibility(View.GONE);

        // The link icon stays hidden and the company name stays without a click action when no
        // website string is set.
        if (getResources().getString(R.string.company_website).length()>0) {
            ivFollowLink.setVisibility(View.VISIBLE);
            tvCompanyName.setOnClickListener(followLinkOnClickListener);
            ivFollowLink.setOnClickListener(followLinkOnClickListener);
        }

    }

    /**
     * Initialize the left hand side menu, and set the relevant on click action to the created buttons for admin.
     */
    public void initLeftMenuAdmin(){
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = layoutInflater.inflate(R.layout.lefthand_menu_admin, (ViewGroup) findViewById(R.id.framelayoutMap), false);
        menuViewLayout = menuView.findViewById(R.id.lefthand_menu_layout);

        // In admin mode the close button is wired only when Ekstra mode is on.
        if (AppSettings.getEnableEkstraMode()) {
            ImageButton closeMenuButton = (ImageButton) menuView.findViewById(R.id.btnCloseMenu);

            if (closeMenuButton != null) {
                closeMenuButton.setOnClickListener(this);
                closeMenuButton.setId(R.id.book_now_frame_layout_button);
            }
        }

        // Unlike initLeftMenu, this button is looked up inside the inflated menu, so it is found
        // before the menu is attached.
        btnLoginLogout = (Button) menuView.findViewById(R.id.btn_mnu_login_logout);
        btnLoginLogout.setEnabled(enableLoginLogout);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_parent_main);
        rl.addView(menuView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60.f, getResources().getDisplayMetrics());
        params.rightMargin = margin;

        Display display = getWindowManager().getDefaultDisplay();
        Point outMetrics = new Point ();
        display.getSize(outMetrics);
        int dwidth = outMetrics.x;

        menuView.setTranslationX(-dwidth+margin);

        menuViewOpen = false;
        menuViewLeft = dwidth;
        menuViewRightMargin = margin;

        FrameLayout bookNowButton = (FrameLayout) findViewById(R.id.btnBookNowFrameLayout);
        bookNowButton.setOnClickListener(this);
        bookNowButton.setId(R.id.book_now_frame_layout_button);

        final Button btnActiveVehicles = (Button) findViewById(R.id.btn_mnu_active_vehicles);
        // This id belongs to the "done jobs" entry, but here it starts an update check.
        final Button btnCheckForUpdates = (Button) findViewById(R.id.btn_mnu_done_jobs);

        btnActiveVehicles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings.getInstance(getApplicationContext()).getLoginActive()) {
                    Intent vehic = new Intent(MainActivity.this, ActivityActiveVehicles.class);
                    startActivityForResult(vehic, 11);
                } else {
                    showHapticDialog(getResources().getString(R.string.title_activity_register_login),
                            String.format(getResources().getString(R.string.dialog_login_to_use_function), getResources().getString(R.string.activeVehicles)),
                            HapticDialog.HapticDialogButtonType.YesNo,
                            hapticDialogResultListener,
                            HapticDialog.HapticDialogType.Login,
                            null,
                            layout_parent_main);
                }
            }
        });

        // The updater reports progress through the pbUpdate bar, so that view must exist in the
        // admin layout.
        applicationUpdater = new ApplicationUpdater(this, (ProgressBar) findViewById(R.id.pbUpdate));
        btnCheckForUpdates.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applicationUpdater.checkForUpdate();
            }
        });

        if(!Settings.getInstance(getApplicationContext()).getLoginActive()){
            btnLoginLogout.setText(getResources().getString(R.string.login));
            btnLoginLogout.setId(R.id.login_button);
            btnLoginLogout.setOnClickListener(this);
        }else{
            btnLoginLogout.setText(getResources().getString(R.string.logout));
            btnLoginLogout.setId(R.id.logout_button);
            btnLoginLogout.setOnClickListener(this);
        }
    }

    /**
     * switch animation functionality for left side menu(open/close).
     */
    public void toggleLeftMenu() {

        // Brought to the front on every toggle so the menu draws above the map and any dialog.
        menuView.bringToFront();

        if (menuViewOpen) {
            // The closed position is an absolute x of -menuViewLeft + 120 px, not the translation
            // used in initLeftMenu; on a 1080 px screen the menu ends at x = -960.
            menuView.animate().alpha(1f).x(-menuViewLeft+120).setDuration(500).start();

            // Outside Ekstra mode the menu button slides back to its start and switches to its
            // light icon.
            if (!AppSettings.getEnableEkstraMode()) {
                ObjectAnimator animation= ObjectAnimator.ofFloat(btnOpenMenu, "translationX",  0f);

                animation.setDuration(500); //0.5sec
                btnOpenMenu.bringToFront();
                animation.start();

                btnOpenMenu.setImageResource(R.drawable.btn_menu_new);
                btnOpenMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.transparent));

            }

            // Drops the swipe-to-close listener, which is installed again each time the menu
            // opens.
            menuViewLayout.setOnTouchListener(null);

            if (AppSettings.getEnableEkstraMode()) {
                // Ekstra mode uses this shadow view instead of moving the menu button; it is
                // hidden at once with alpha 0 so the next open starts from that state.
                LinearLayout llShadow = (LinearLayout) findViewById(R.id.shadowLayout);
                llShadow.setVisibility(View.GONE);
                llShadow.setAlpha(0.f);
                llShadow.animate().alpha(0.f).setDuration(500).start();
            }

            menuViewOpen = false;
        }
        else {
            menuView.animate().x(0.0f).alpha(1f).setDuration(500).start();

            if (!AppSettings.getEnableEkstraMode()) {
                btnOpenMenu.bringToFront();
                // Moves the menu button to the open menu's right edge, menuViewLeft -
                // menuViewRightMargin; that is 1080 - 180 = 900 px in the example above.
                ObjectAnimator animation= ObjectAnimator.ofFloat(btnOpenMenu, "translationX",  menuViewLeft-menuViewRightMargin);
                animation.setDuration(500);
                animation.start();

                btnOpenMenu.setImageResource(R.drawable.btn_menu_new_dark);
                btnOpenMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.transparent));

            }

            menuViewLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent touchevent) {
                    switch (touchevent.getAction()) {
                        // when user first touches the screen we get the x coordinate
                        case MotionEvent.ACTION_DOWN: {
                            x1 = touchevent.getX();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            x2 = touchevent.getX();

                            // A positive value means the finger moved left. A leftward drag of
                            // more than 150 px closes the menu; shorter drags and rightward drags
                            // do nothing.
                            float totalX = -(x2-x1);

                            if (totalX > 150) { /// DRAG TO CLOSE
                                toggleLeftMenu();
                                return true;
                            }

                            break;
                        }
                    }
                    // Returns true for every event, so touches on the open menu are never passed
                    // on to views beneath it.
                    return true;
                }
            });

            // The blur is computed in both Ekstra and Zandra mode but is only applied in Ekstra
            // mode.
            if (AppSettings.getEnableEkstraMode() || AppSettings.getEnableZandraMode()) {
                Bitmap blurredImage = null;
                if (layout_parent_main != null) {

                    LowMemoryBitmap lowMemoryBitmap = BlurProcessor.getLowMemoryBitmapFromView(layout_parent_main, this);
                    RenderScript rs = RenderScript.create(getApplicationContext());
                    BlurProcessor blurProcessor = new BlurProcessor(rs);

                    int renderScriptedRadius = 10;
                    int radius = 1;

                    blurredImage = blurProcessor.blur(lowMemoryBitmap.getBitmap(), renderScriptedRadius, radius);
                }
                View vTransparent = findViewById(R.id.shadowLayout);
                // Shows the blurred backdrop behind the menu and starts its alpha animation toward
                // 0 over the same 500 ms as the menu slide.
                if (vTransparent != null && blurredImage != null && AppSettings.getEnableEkstraMode()) {
                    vTransparent.setBackground(new BitmapDrawable(getResources(), blurredImage));
                    vTransparent.setVisibility(View.VISIBLE);
                    vTransparent.animate().alpha(0.f).setDuration(500).start();
                }
            }

            menuViewOpen = true;
        }

    }
}
