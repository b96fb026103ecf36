/*
 * Holds the app's configuration as static values copied from Android resources, each exposed
 * through a static getter. initialize must run before the getters are used. Until then, string
 * getters return null, boolean ones false, int ones 0, and getEnableAnonymousOrders returns false.
 * Values come from whichever resources the given context resolves, and a later call to initialize
 * overwrites every field. After loading, initialize logs each declared field through reflection.
 * getEnableAdminMode alone reads the build type directly and does not depend on initialize.
 */
package com.solteno.util;

import android.content.Context;
import android.util.Log;

import com.galdavex.netcab.BuildConfig;
import com.galdavex.netcab.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Every member is static, and the reflective logging in initialize relies on that because it reads
 * each field with a null instance.
 */
public class AppSettings {
    /**
     * Returned raw by getHost; nothing here checks its format.
     */
    private static String host;
    /**
     * Read from its own boolean resource; nothing in this class ties it to the two ekstra host
     * strings below.
     */
    private static boolean enableEkstraMode;
    private static String ekstraWsHost;
    private static String ekstraIntermediateWcfHost;
    private static boolean enableDebugMsgs;
    private static boolean enableZandraMode;
    /**
     * Kept as strings exactly as in the resources; callers of getDefaultLat and getDefaultLon must
     * parse them.
     */
    private static String defaultLat;
    private static String defaultLon;
    private static String appName;
    private static String APPID;
    private static boolean useGoogleSearch;
    private static boolean exclusivelyUseGoogleSearch;
    private static boolean useAndroidSearch;
    private static String mainColor;
    private static String googleMapsApiKey;
    private static String googleSearchRadius;
    private static String googlePlacesBaseUrl;
    private static String assignUnitDisplayLabelType;
    private static boolean showNavigationBar;
    private static boolean enablePreorder;

    /**
     * Twenty flags stored as the raw resource text; their getters return it unparsed, so each
     * caller decides what counts as on.
     */
    private static String type1Enabled;
    private static String type2Enabled;
    private static String type3Enabled;
    private static String type4Enabled;
    private static String type5Enabled;
    private static String type6Enabled;
    private static String type7Enabled;
    private static String type8Enabled;
    private static String type9Enabled;
    private static String type10Enabled;
    private static String type11Enabled;
    private static String type12Enabled;
    private static String type13Enabled;
    private static String type14Enabled;
    private static String type15Enabled;
    private static String type16Enabled;
    private static String type17Enabled;
    private static String type18Enabled;
    private static String type19Enabled;
    private static String type20Enabled;

    /**
     * The master boolean is read separately from the twenty string flags that follow; this class
     * never combines them.
     */
    private static boolean enableVehicleTypes;
    private static String vehicleType1Enabled;
    private static String vehicleType2Enabled;
    private static String vehicleType3Enabled;
    private static String vehicleType4Enabled;
    private static String vehicleType5Enabled;
    private static String vehicleType6Enabled;
    private static String vehicleType7Enabled;
    private static String vehicleType8Enabled;
    private static String vehicleType9Enabled;
    private static String vehicleType10Enabled;
    private static String vehicleType11Enabled;
    private static String vehicleType12Enabled;
    private static String vehicleType13Enabled;
    private static String vehicleType14Enabled;
    private static String vehicleType15Enabled;
    private static String vehicleType16Enabled;
    private static String vehicleType17Enabled;
    private static String vehicleType18Enabled;
    private static String vehicleType19Enabled;
    private static String vehicleType20Enabled;

    private static boolean showDriverId;
    private static boolean getStatusExtended;

    private static boolean hideGpsIconeIfNoLocation;
    private static String typeDefaultOn;

    /**
     * Kept as text and returned unparsed by getEnableSharing, unlike the boolean call center flag
     * below.
     */
    private static String enableSharing;
    private static String shareUrl;
    private static String shareName;

    private static boolean enableCallCenterButton;
    private static String callCenterPhoneNumber;
    /**
     * Stored as text but exposed as a Boolean, parsed on every call to getEnableAnonymousOrders.
     */
    private static String enableAnonymousOrders;
    private static boolean checkCompanyOrderEnabled;

    /**
     * Integer resources, copied as they are with no range check, so 0 or a negative value passes
     * straight through to callers.
     */
    private static int distanceMovedUpdateThreshold;
    private static int locationUpdateAllowRefreshTime;

    private static boolean enableRequestCategories;

    private static boolean showNumOfPeopleBooking;
    private static boolean showNumOfKidsBooking;

    private static boolean useOldTaxiInfoDisplay;

    private static boolean enableOrderHistoryView;

    private static boolean enableDestinationAndPrice;

    private static boolean enableNearestTaxiTimeDisplay;
    private static boolean enableMessagingAndPushNotifications;

    private static boolean enableRijndaelEncryption;
    private static boolean enableDisplayOnlyNearestNVehicles;
    /**
     * Read independently of enableDisplayOnlyNearestNVehicles; this class applies no link between
     * the flag and the count.
     */
    private static int nearestVehicleDisplayNumber;

    private static boolean enableMarkerClickable;
    private static boolean enableUnitDisplayForUnregisteredUsers;

    /**
     * Copied from an integer resource without bounds; its getter returns 0 before initialize.
     */
    private static int preorderTimeMinInFuture;
    private static boolean enableDestinationObligatory;
    private static boolean enableTariffCalculationFlatDistance;
    private static int tariffFlatDistanceLimit;
    private static boolean tariffPriceNoDecimals;
    private static boolean estimatedPriceShownAfterRide;
    private static boolean enableZandraTariff;
    private static boolean priceConfirmationMandatory;
    private static boolean hideAvailableTaxisDisplay;

    /**
     * Copies every resource value into its static field, then logs all fields. Call it once at
     * startup, before any getter. Calling it again reloads each value from the new context's
     * resources, and nothing here locks against other threads reading the getters meanwhile.
     */
    public static void initialize(Context context) {
        Log.d("AppSettings", "initialized");

        // Each read goes through context.getResources(), so qualified resources, such as locale or
        // configuration folders, decide the value for this context.
        host = context.getResources().getString(R.string.host);
        enableEkstraMode = context.getResources().getBoolean(R.bool.enable_ekstra_mode);
        ekstraWsHost = context.getResources().getString(R.string.ekstra_ws_host);
        ekstraIntermediateWcfHost = context.getResources().getString(R.string.ekstra_intermediate_wcf_host);
        enableDebugMsgs = context.getResources().getBoolean(R.bool.enable_debug_msgs);
        enableZandraMode = context.getResources().getBoolean(R.bool.enable_zandra_mode);
        defaultLat = context.getResources().getString(R.string.default_lat);
        defaultLon = context.getResources().getString(R.string.default_lon);
        // Read through the osmdroid library's R class, so the id comes from that library's
        // resource table, not from the app's own R.
        appName = context.getResources().getString(org.osmdroid.library.R.string.app_name);
        APPID = context.getResources().getString(R.string.APP_ID);
        useGoogleSearch = context.getResources().getBoolean(R.bool.use_google_search);
        exclusivelyUseGoogleSearch = context.getResources().getBoolean(R.bool.exclusively_use_google_search);
        useAndroidSearch = context.getResources().getBoolean(R.bool.use_android_search);
        mainColor = context.getResources().getString(R.string.main_color);
        // Reads the autocomplete key resource; getGoogleMapsApiKey hands back this same value.
        googleMapsApiKey = context.getResources().getString(R.string.google_autocomplete_api_key);
        googleSearchRadius = context.getResources().getString(R.string.google_search_radius);
        googlePlacesBaseUrl = context.getResources().getString(R.string.google_places_base_url);
        assignUnitDisplayLabelType = context.getResources().getString(R.string.assign_unit_display_label_type);
        showNavigationBar = context.getResources().getBoolean(R.bool.show_navigation_bar);

        type1Enabled = context.getResources().getString(R.string.type1_enabled);
        type2Enabled = context.getResources().getString(R.string.type2_enabled);
        type3Enabled = context.getResources().getString(R.string.type3_enabled);
        type4Enabled = context.getResources().getString(R.string.type4_enabled);
        type5Enabled = context.getResources().getString(R.string.type5_enabled);
        type6Enabled = context.getResources().getString(R.string.type6_enabled);
        type7Enabled = context.getResources().getString(R.string.type7_enabled);
        type8Enabled = context.getResources().getString(R.string.type8_enabled);
        type9Enabled = context.getResources().getString(R.string.type9_enabled);
        type10Enabled = context.getResources().getString(R.string.type10_enabled);
        type11Enabled = context.getResources().getString(R.string.type11_enabled);
        type12Enabled = context.getResources().getString(R.string.type12_enabled);
        type13Enabled = context.getResources().getString(R.string.type13_enabled);
        type14Enabled = context.getResources().getString(R.string.type14_enabled);
        type15Enabled = context.getResources().getString(R.string.type15_enabled);
        type16Enabled = context.getResources().getString(R.string.type16_enabled);
        type17Enabled = context.getResources().getString(R.string.type17_enabled);
        type18Enabled = context.getResources().getString(R.string.type18_enabled);
        type19Enabled = context.getResources().getString(R.string.type19_enabled);
        type20Enabled = context.getResources().getString(R.string.type20_enabled);

        // Only this vehicle type setting is a boolean resource; the twenty per-type settings after
        // it are read as strings.
        enableVehicleTypes = context.getResources().getBoolean(R.bool.enable_vehicle_types);
        vehicleType1Enabled = context.getResources().getString(R.string.vehicle_type1_enabled);
        vehicleType2Enabled = context.getResources().getString(R.string.vehicle_type2_enabled);
        vehicleType3Enabled = context.getResources().getString(R.string.vehicle_type3_enabled);
        vehicleType4Enabled = context.getResources().getString(R.string.vehicle_type4_enabled);
        vehicleType5Enabled = context.getResources().getString(R.string.vehicle_type5_enabled);
        vehicleType6Enabled = context.getResources().getString(R.string.vehicle_type6_enabled);
        vehicleType7Enabled = context.getResources().getString(R.string.vehicle_type7_enabled);
        vehicleType8Enabled = context.getResources().getString(R.string.vehicle_type8_enabled);
        vehicleType9Enabled = context.getResources().getString(R.string.vehicle_type9_enabled);
        vehicleType10Enabled = context.getResources().getString(R.string.vehicle_type10_enabled);
        vehicleType11Enabled = context.getResources().getString(R.string.vehicle_type11_enabled);
        vehicleType12Enabled = context.getResources().getString(R.string.vehicle_type12_enabled);
        vehicleType13Enabled = context.getResources().getString(R.string.vehicle_type13_enabled);
        vehicleType14Enabled = context.getResources().getString(R.string.vehicle_type14_enabled);
        vehicleType15Enabled = context.getResources().getString(R.string.vehicle_type15_enabled);
        vehicleType16Enabled = context.getResources().getString(R.string.vehicle_type16_enabled);
        vehicleType17Enabled = context.getResources().getString(R.string.vehicle_type17_enabled);
        vehicleType18Enabled = context.getResources().getString(R.string.vehicle_type18_enabled);
        vehicleType19Enabled = context.getResources().getString(R.string.vehicle_type19_enabled);
        vehicleType20Enabled = context.getResources().getString(R.string.vehicle_type20_enabled);

        showDriverId = context.getResources().getBoolean(R.bool.show_driver_id);
        getStatusExtended = context.getResources().getBoolean(R.bool.get_status_extended);
        // Read here rather than next to the other early values; the order of reads is irrelevant
        // because no read depends on another.
        enablePreorder = context.getResources().getBoolean(R.bool.enable_preorder);
        hideGpsIconeIfNoLocation = context.getResources().getBoolean(R.bool.hide_gps_icone_if_no_location);
        typeDefaultOn = context.getResources().getString(R.string.type_default_on);

        enableSharing = context.getResources().getString(R.string.enable_sharing);
        shareUrl = context.getResources().getString(R.string.share_url);
        shareName = context.getResources().getString(R.string.share_name);

        enableCallCenterButton = context.getResources().getBoolean(R.bool.enable_call_center_button);
        callCenterPhoneNumber = context.getResources().getString(R.string.call_center_phone_number);
        enableAnonymousOrders = context.getResources().getString(R.string.enable_anonymous_orders);
        checkCompanyOrderEnabled = context.getResources().getBoolean(R.bool.check_company_order_enabled);

        // Fetched with getInteger, so the resources must define these as integer resources.
        distanceMovedUpdateThreshold = context.getResources().getInteger(R.integer.distance_moved_update_threshold);
        locationUpdateAllowRefreshTime = context.getResources().getInteger(R.integer.location_update_allow_refresh_time);

        enableRequestCategories = context.getResources().getBoolean(R.bool.enable_request_categories);

        showNumOfPeopleBooking = context.getResources().getBoolean(R.bool.show_num_of_people_booking);
        showNumOfKidsBooking = context.getResources().getBoolean(R.bool.show_num_of_kids_booking);
        useOldTaxiInfoDisplay = context.getResources().getBoolean(R.bool.use_old_taxi_info_display);
        enableOrderHistoryView = context.getResources().getBoolean(R.bool.enable_order_history_view);
        enableDestinationAndPrice = context.getResources().getBoolean(R.bool.enable_destination_and_price);
        enableNearestTaxiTimeDisplay = context.getResources().getBoolean(R.bool.enable_nearest_taxi_time_display);
        enableMessagingAndPushNotifications = context.getResources().getBoolean(R.bool.enable_messaging_and_push_notifications);

        enableRijndaelEncryption = context.getResources().getBoolean(R.bool.enable_rijndael_encryption);
        enableDisplayOnlyNearestNVehicles = context.getResources().getBoolean(R.bool.display_only_nearest_n_vehicles);
        // The count is stored even when the matching flag above is false.
        nearestVehicleDisplayNumber = context.getResources().getInteger(R.integer.nearest_vehicle_display_number);

        enableMarkerClickable = context.getResources().getBoolean(R.bool.marker_clickable);

        enableUnitDisplayForUnregisteredUsers = context.getResources().getBoolean(R.bool.enable_unit_display_for_unregistered_users);

        preorderTimeMinInFuture = context.getResources().getInteger(R.integer.preorder_time_min_in_future);
        enableDestinationObligatory = context.getResources().getBoolean(R.bool.destination_obligatory);
        enableTariffCalculationFlatDistance = context.getResources().getBoolean(R.bool.tariff_calculation_flat_distance);
        // Stored apart from the flat distance flag above; a caller that checks only the limit
        // ignores that flag.
        tariffFlatDistanceLimit = context.getResources().getInteger(R.integer.flat_distance_limit);
        tariffPriceNoDecimals = context.getResources().getBoolean(R.bool.tariff_price_no_decimals);
        estimatedPriceShownAfterRide = context.getResources().getBoolean(R.bool.estimated_price_shown_after_ride);
        enableZandraTariff = context.getResources().getBoolean(R.bool.enable_zandra_tariff);
        priceConfirmationMandatory = context.getResources().getBoolean(R.bool.price_confirmation_mandatory);
        hideAvailableTaxisDisplay = context.getResources().getBoolean(R.bool.hide_available_taxis_display);

        // Runs after all assignments so that the log shows loaded values, not defaults.
        // field.get(null) works only because every declared field is static. An instance field
        // would throw NullPointerException here, which the catch below does not handle, so
        // initialize would fail after every value had already been loaded.
        for (Field field: AppSettings.class.getDeclaredFields()) {
            try {
                // Each line pairs modifiers, type, name and value; for the host field it starts
                // with "private static String host = " followed by the loaded text.
                Log.d("AppSettings", String.format(
                        "%s %s %s = %s",
                        Modifier.toString(field.getModifiers()),
                        field.getType().getSimpleName(),
                        field.getName(),
                        field.get(null)));
            } catch (IllegalAccessException e) {
                // A failed read of one field only prints its stack trace, and the loop goes on
                // with the next field.
                e.printStackTrace();
            }
        }
    }

    /**
     * Like every getter here, it returns the Java default, null for this String, until initialize
     * has run.
     */
    public static String getHost() {
        return host;
    }

    /**
     * Single-line getters and multi-line ones behave the same; each returns its field as it is.
     */
    public static boolean getEnableEkstraMode() { return enableEkstraMode; }

    public static String getEkstraWsHost() {
        return ekstraWsHost;
    }

    public static String getEkstraIntermediateWcfHost() {
        return ekstraIntermediateWcfHost;
    }

    public static boolean getEnableDebugMsgs() {
        return enableDebugMsgs;
    }

    public static boolean getEnableZandraMode() {
        return enableZandraMode;
    }

    public static String getDefaultLat() {
        return defaultLat;
    }

    public static String getDefaultLon() {
        return defaultLon;
    }

    public static String getAppName() {
        return appName;
    }

    /**
     * Returns the APP_ID resource text; this class does not check whether it is empty.
     */
    public static String getAPPID() {
        return APPID;
    }

    public static boolean getUseGoogleSearch() {
        return useGoogleSearch;
    }

    public static boolean getExclusivelyUseGoogleSearch() { return exclusivelyUseGoogleSearch; }

    public static boolean getUseAndroidSearch() {
        return useAndroidSearch;
    }

    public static String getMainColor() {
        return mainColor;
    }

    public static String getGoogleMapsApiKey() {
        return googleMapsApiKey;
    }

    /**
     * The radius is a string; a caller that needs a number must parse it and handle text that is
     * not numeric.
     */
    public static String getGoogleSearchRadius()
    {
        return googleSearchRadius;
    }

    public static String getGooglePlacesBaseUrl() { return googlePlacesBaseUrl; }

    public static String getAssignUnitDisplayLabelType()
    {
        return assignUnitDisplayLabelType;
    }

    public static boolean getShowNavigationBar() {
        return showNavigationBar;
    }

    /**
     * Returns the raw resource text, null before initialize; getType2Enabled through
     * getType20Enabled work the same way.
     */
    public static String getType1Enabled() {
        return type1Enabled;
    }

    public static String getType2Enabled() {
        return type2Enabled;
    }

    public static String getType3Enabled() {
        return type3Enabled;
    }

    public static String getType4Enabled() {
        return type4Enabled;
    }

    public static String getType5Enabled() {
        return type5Enabled;
    }

    public static String getType6Enabled() {
        return type6Enabled;
    }

    public static String getType7Enabled() {
        return type7Enabled;
    }

    public static String getType8Enabled() {
        return type8Enabled;
    }

    public static String getType9Enabled() {
        return type9Enabled;
    }

    public static String getType10Enabled() {
        return type10Enabled;
    }

    public static String getType11Enabled() {
        return type11Enabled;
    }

    public static String getType12Enabled() {
        return type12Enabled;
    }

    public static String getType13Enabled() {
        return type13Enabled;
    }

    public static String getType14Enabled() {
        return type14Enabled;
    }

    public static String getType15Enabled() {
        return type15Enabled;
    }

    public static String getType16Enabled() {
        return type16Enabled;
    }

    public static String getType17Enabled() {
        return type17Enabled;
    }

    public static String getType18Enabled() {
        return type18Enabled;
    }

    public static String getType19Enabled() {
        return type19Enabled;
    }

    public static String getType20Enabled() {
        return type20Enabled;
    }

    /**
     * Boolean master setting; the getVehicleType getters below still return their text whether it
     * is true or false.
     */
    public static boolean getEnableVehicleTypes() {
        return enableVehicleTypes;
    }

    /**
     * Raw string, like the type getters; getVehicleType2Enabled through getVehicleType20Enabled
     * follow the same pattern.
     */
    public static String getVehicleType1Enabled() {
        return vehicleType1Enabled;
    }

    public static String getVehicleType2Enabled() {
        return vehicleType2Enabled;
    }

    public static String getVehicleType3Enabled() {
        return vehicleType3Enabled;
    }

    public static String getVehicleType4Enabled() {
        return vehicleType4Enabled;
    }

    public static String getVehicleType5Enabled() {
        return vehicleType5Enabled;
    }

    public static String getVehicleType6Enabled() {
        return vehicleType6Enabled;
    }

    public static String getVehicleType7Enabled() {
        return vehicleType7Enabled;
    }

    public static String getVehicleType8Enabled() {
        return vehicleType8Enabled;
    }

    public static String getVehicleType9Enabled() {
        return vehicleType9Enabled;
    }

    public static String getVehicleType10Enabled() {
        return vehicleType10Enabled;
    }

    public static String getVehicleType11Enabled() {
        return vehicleType11Enabled;
    }

    public static String getVehicleType12Enabled() {
        return vehicleType12Enabled;
    }

    public static String getVehicleType13Enabled() {
        return vehicleType13Enabled;
    }

    public static String getVehicleType14Enabled() {
        return vehicleType14Enabled;
    }

    public static String getVehicleType15Enabled() {
        return vehicleType15Enabled;
    }

    public static String getVehicleType16Enabled() {
        return vehicleType16Enabled;
    }

    public static String getVehicleType17Enabled() {
        return vehicleType17Enabled;
    }

    public static String getVehicleType18Enabled() {
        return vehicleType18Enabled;
    }

    public static String getVehicleType19Enabled() {
        return vehicleType19Enabled;
    }

    public static String getVehicleType20Enabled() {
        return vehicleType20Enabled;
    }

    public static boolean getShowDriverId() {
        return showDriverId;
    }

    public static boolean getGetStatusExtended() {
        return getStatusExtended;
    }

    public static boolean getEnablePreorder() {
        return enablePreorder;
    }

    public static boolean getHideGpsIconeIfNoLocation() {
        return hideGpsIconeIfNoLocation;
    }

    /**
     * Returned as the resource text; nothing here checks that it names one of the twenty types.
     */
    public static String getTypeDefaultOn() {
        return typeDefaultOn;
    }

    /**
     * Returned unparsed, so a caller comparing it with a boolean must convert it, unlike
     * getEnableAnonymousOrders.
     */
    public static String getEnableSharing() {
        return enableSharing;
    }

    public static String getShareUrl() {
        return shareUrl;
    }

    public static String getShareName() {
        return shareName;
    }

    public static boolean getEnableCallCenterButton() { return enableCallCenterButton; }

    public static String getCallCenterPhoneNumber() {
        return callCenterPhoneNumber;
    }

    /**
     * Boolean.parseBoolean ignores case and treats any other text as false. So "true" or "TRUE"
     * gives true, while "yes", "1", or a null field before initialize gives false. The boxed
     * result is therefore never null.
     */
    public static Boolean getEnableAnonymousOrders() { return Boolean.parseBoolean(enableAnonymousOrders); }

    public static boolean getCheckCompanyOrderEnabled() { return checkCompanyOrderEnabled; }

    /**
     * Both location values are plain ints from integer resources and are 0 before initialize.
     */
    public static int getDistanceMovedUpdateThreshold() { return distanceMovedUpdateThreshold; }

    public static int getLocationUpdateAllowRefreshTime() { return locationUpdateAllowRefreshTime; }

    public static boolean getEnableRequestCategories() { return enableRequestCategories; }

    public static boolean getShowNumOfPeopleBooking() { return showNumOfPeopleBooking; }

    public static boolean getShowNumOfKidsBooking() { return showNumOfKidsBooking; }

    public static boolean getUseOldTaxiInfoDisplay() { return useOldTaxiInfoDisplay; }

    public static boolean getEnableOrderHistoryView() { return enableOrderHistoryView; }

    public static boolean getEnableDestinationAndPrice() { return enableDestinationAndPrice; }

    public static boolean getEnableNearestTaxiTimeDisplay() { return enableNearestTaxiTimeDisplay; }

    /**
     * MyFirebaseInstanceIDService.onTokenRefresh checks this flag before it sends any token.
     */
    public static boolean getEnableMessagingAndPushNotifications() { return enableMessagingAndPushNotifications; }
    /**
     * Reflects only the boolean resource; this class performs no encryption itself.
     */
    public static boolean getEnableRijndaelEncryption() { return enableRijndaelEncryption; }

    public static boolean getEnableDisplayOnlyNearestNVehicles() { return enableDisplayOnlyNearestNVehicles; }
    /**
     * May be 0 or negative if the resource says so, because no bounds are applied when it is
     * loaded.
     */
    public static int getNearestVehicleDisplayNumber() { return nearestVehicleDisplayNumber; }

    public static boolean getEnableMarkerClickable() { return enableMarkerClickable; }

    public static boolean getEnableUnitDisplayForUnregisteredUsers() { return enableUnitDisplayForUnregisteredUsers; }

    /**
     * Minimum pre-order offset taken from an integer resource; 0 before initialize.
     */
    public static int getPreorderTimeMinInFuture() { return preorderTimeMinInFuture; }

    // Compares the build type of this build against the admin build type
    public static boolean getEnableAdminMode() { return BuildConfig.BUILD_TYPE.equalsIgnoreCase("admin"); }

    /**
     * Unlike getEnableAdminMode just above, this and the remaining getters return values that only
     * initialize sets.
     */
    public static boolean getEnableDestinationObligatory() { return enableDestinationObligatory; }

    public static boolean getEnableTariffCalculationFlatDistance() { return enableTariffCalculationFlatDistance; }
    /**
     * The limit is returned even when getEnableTariffCalculationFlatDistance is false; callers
     * must check that flag themselves.
     */
    public static int getTariffFlatDistanceLimit() { return tariffFlatDistanceLimit; }
    /**
     * Only reports the setting; this class does no price rounding or formatting.
     */
    public static boolean getTariffPriceNoDecimals() { return tariffPriceNoDecimals; }

    public static boolean getEstimatedPriceShownAfterRide() { return estimatedPriceShownAfterRide; }
    /**
     * Read from its own resource, independently of enableZandraMode.
     */
    public static boolean getEnableZandraTariff() { return enableZandraTariff; }
    public static boolean getPriceConfirmationMandatory() { return priceConfirmationMandatory; }
    /**
     * False before initialize, like every boolean getter in this class.
     */
    public static boolean getHideAvailableTaxisDisplay() { return hideAvailableTaxisDisplay; }
}
