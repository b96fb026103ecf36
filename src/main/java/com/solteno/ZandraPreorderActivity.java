/*
 * Lets the user choose a future date and time for a preorder, then passes that time and the trip
 * details from the starting intent on to ZandraNumberOfPeopleActivity. onCreate copies the extras
 * into fields, fills five number pickers with the current date and time, restyles them through
 * reflection, and keeps the day range valid through setMaxDays whenever the month or year changes.
 * The confirm handler joins the picker values into a string and parses it with dateFormat. It
 * rejects times before the earliest allowed moment, stores the string in preorderBookTime and
 * calls bookNow, which starts the next screen for a result. When that screen reports RESULT_OK,
 * onActivityResult closes this one with the same result.
 */
package com.solteno;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.HapticDialog;
import com.solteno.model.Model;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ZandraPreorderActivity extends ActivityConnected {

    /**
     * The pickers hold the chosen moment themselves; confirm reads their values directly, so no
     * separate date model exists.
     */
    NumberPicker day, month, year, hours, minutes;
    Button btnConfirm;
    Button btnCancel;
    HapticDialog hapticDialog=new HapticDialog(this);
    /**
     * Only used to parse the confirm string, which may carry one-digit fields such as "5.3.2025
     * 9:7:00 ", since numeric fields are parsed by value and text after the minutes is not
     * consumed.
     */
    private SimpleDateFormat dateFormat;
    private Double companyTariffStartFee, companyTariffPriceKm;
    /**
     * Trip data copied from the starting intent's extras in onCreate and handed unchanged to the
     * next screen by bookNow; a missing coordinate extra reads as 0.0 from Bundle.getDouble.
     */
    private Double lat;
    private Double lon;
    private Double destinationLat= 0.0;
    private Double destinationLon= 0.0;
    private Double zandraPrice= 0.0;
    private Double zandraInZonePrice= 0.0;
    private Double zandraOutOfZonePrice= 0.0;
    private Double zandraInZoneDistance= 0.0;
    private String location;
    private Double zandraOutOfZoneDistance= 0.0;
    private String destinationAddress = "";
    private String unitId;
    private Boolean bookingNow;
    /**
     * Null until confirm accepts a time; then holds the unpadded picker string that bookNow
     * forwards as "preorderBookTime".
     */
    private String preorderBookTime;
    /**
     * Any RESULT_OK from the screen started in bookNow is passed up with an empty intent and this
     * screen finishes, so the booking screens close together. The request code and returned data
     * are not examined, and other result codes leave this screen open.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preorder_datetime_picker);
        // Locale.UK fixes the locale used for parsing, whatever locale the device uses.
        dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.UK);
        Intent intent = getIntent();
        lat = intent.getExtras().getDouble("latitude");
        lon = intent.getExtras().getDouble("longitude");
        destinationLat = intent.getExtras().getDouble("destinationLatitude");
        destinationLon = intent.getExtras().getDouble("destinationLongitude");
        location = intent.getExtras().getString(Globals.EXTRA_LOCATION);
        destinationAddress =intent.getExtras().getString("destinationAddress");
        unitId = intent.getExtras().getString("unitId");
        // Bundle.getBoolean yields false when the extra is absent.
        bookingNow=intent.getExtras().getBoolean("bookingNow");


        btnConfirm = (Button) findViewById(R.id.pdtpConfirm);
        btnCancel = (Button) findViewById(R.id.pdtpCancel);

        day = (NumberPicker) findViewById(R.id.day);
        month = (NumberPicker) findViewById(R.id.month);
        year = (NumberPicker) findViewById(R.id.year);
        hours = (NumberPicker) findViewById(R.id.hours);
        minutes = (NumberPicker) findViewById(R.id.minutes);

        // The day limit of 31 is only a starting point; setMaxDays narrows it for the selected
        // month at the end of setup.
        day.setMinValue(1);
        day.setMaxValue(31);
        month.setMinValue(1);
        month.setMaxValue(12);
        hours.setMinValue(0);
        hours.setMaxValue(23);
        minutes.setMinValue(0);
        minutes.setMaxValue(59);
        // Every picker starts at the current local date and time; Calendar's MONTH is 0-based, so
        // it is shifted by one, e.g. January 0 shows as 1.
        Calendar calendar = Calendar.getInstance();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        year.setValue(calendar.get(Calendar.YEAR));
        hours.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutes.setValue(calendar.get(Calendar.MINUTE));
        // The year can only range from this year to two years ahead, e.g. 2025 to 2027.
        year.setMinValue(calendar.get(Calendar.YEAR));
        year.setMaxValue(calendar.get(Calendar.YEAR) + 2);

        // Both styling helpers reach private NumberPicker fields and leave the picker unstyled
        // when such a field is not found.
        setDividerColor(day);
        setDividerColor(month);
        setDividerColor(year);
        setDividerColor(hours);
        setDividerColor(minutes);

        setNumberPickerTextColor(day);
        setNumberPickerTextColor(month);
        setNumberPickerTextColor(year);
        setNumberPickerTextColor(hours);
        setNumberPickerTextColor(minutes);
        // Changing the month re-limits the day, e.g. moving from 31 March to April lowers the day
        // to 30.
        month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setMaxDays(newVal);
            }
        });
        // A year change matters only for February, where the leap-year list in setMaxDays decides
        // between 28 and 29 days.
        year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setMaxDays(month.getValue());
            }
        });

        // The listeners fire only on later changes, so the limit for the starting month is applied
        // here once, e.g. starting in February caps the day at 28 or 29.
        setMaxDays(month.getValue());

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The fields are joined without zero padding and with a trailing ":00 ", e.g. 5
                // March 2025 09:07 becomes "5.3.2025 9:7:00 "; this string, not the parsed Date,
                // is what gets stored and forwarded.
                String prebookingTime = String.valueOf(day.getValue()) + "." + String.valueOf(month.getValue()) + "." + String.valueOf(year.getValue()) + " " + String.valueOf(hours.getValue()) + ":" + String.valueOf(minutes.getValue()) + ":00 ";

                try {
                    Date prebookDate = dateFormat.parse(prebookingTime);  //parsiranje u date
                    Date currentDate = new Date(System.currentTimeMillis());
                    // earliest allowed time: now minus one minute plus the minimum preorder lead time
                    currentDate.setTime(currentDate.getTime() - 60000 + (AppSettings.getPreorderTimeMinInFuture() * 60000));
                    {
                        // Picked times have zero seconds, hence the one-minute slack: with a
                        // minimum lead of 30 minutes and the clock at 10:00:40, the limit is
                        // 10:29:40, so 10:29 is rejected and 10:30 accepted.
                        if (prebookDate.compareTo(currentDate) < 0) {
                            //prosao rok
                            hapticDialog.showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.time_in_past_alert), HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                                @Override
                                public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType hapticDialogType) {
                                }
                            }, HapticDialog.HapticDialogType.DoNothing, findViewById(R.id.llPreorderDateTime));
                            // Returning here skips bookNow and leaves preorderBookTime unchanged,
                            // so the user stays on the pickers after closing the dialog.
                            return;
                        }

                        preorderBookTime = prebookingTime;
                    }
                } catch (ParseException | java.text.ParseException e) {
                    // A parse failure is only printed; execution continues to bookNow with
                    // whatever preorderBookTime already held.
                    e.printStackTrace();
                }

                bookNow(unitId);
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
            }
        });
    }


    /**
     * Colours the numbers drawn on the wheel through the private mSelectorWheelPaint field, looked
     * up on the picker's runtime class. It also colours the EditText child that shows the centred
     * value, then invalidates so the next draw uses the new colour. Lookup or access failures are
     * printed and leave the picker unchanged.
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(getResources().getColor(R.color.main_color_color));
                    ((EditText) child).setTextColor(getResources().getColor(R.color.main_color_color));
                    numberPicker.invalidate();
                } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Replaces NumberPicker's private mSelectionDivider drawable with a plain ColorDrawable. From
     * API 23 (M) the colour is resolved with the current theme; earlier versions use the
     * single-argument getColor. The loop stops at the first matching field, and with no match the
     * default divider stays.
     */
    private void setDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new ColorDrawable(getResources().getColor(R.color.main_color_color, getTheme())) : new ColorDrawable(
                            getResources().getColor(R.color.main_color_color)));
                } catch (IllegalArgumentException | Resources.NotFoundException
                        | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Sets the day maximum for a 1-based month. For months shorter than 31 days it also pulls a
     * larger selected day down to the new maximum, while the 31-day cases only raise the limit.
     */
    private void setMaxDays(int month) {
        int maxDayNum;
        switch (month) {
            case 1:
                day.setMaxValue(31);
                break;
            case 2:
                int calendarYear = year.getValue();
                maxDayNum = 28;
                // Leap years are an explicit list from 2016 to 2044 in steps of four, so February
                // gets 29 days only for those years, e.g. 2028 gives 29 and 2027 gives 28.
                if ((calendarYear == 2016) || (calendarYear == 2020) || (calendarYear == 2024) || (calendarYear == 2028) || (calendarYear == 2032) || (calendarYear == 2036) || (calendarYear == 2040) || (calendarYear == 2044))
                    maxDayNum = 29;
                day.setMaxValue(maxDayNum);
                if (day.getValue() > day.getMaxValue()) {
                    day.setValue(day.getMaxValue());
                }
                break;
            case 3:
                day.setMaxValue(31);
                break;
            case 4:
                day.setMaxValue(30);
                if (day.getValue() > day.getMaxValue()) {
                    day.setValue(day.getMaxValue());
                }
                break;
            case 5:
                day.setMaxValue(31);
                break;
            case 6:
                day.setMaxValue(30);
                if (day.getValue() > day.getMaxValue()) {
                    day.setValue(day.getMaxValue());
                }
                break;
            case 7:
                day.setMaxValue(31);
                break;
            case 8:
                day.setMaxValue(31);
                break;
            case 9:
                day.setMaxValue(30);
                if (day.getValue() > day.getMaxValue()) {
                    day.setValue(day.getMaxValue());
                }
                break;
            case 10:
                day.setMaxValue(31);
                break;
            case 11:
                day.setMaxValue(30);
                if (day.getValue() > day.getMaxValue()) {
                    day.setValue(day.getMaxValue());
                }
                break;
            case 12:
                day.setMaxValue(31);
                break;
            // Any value outside 1 to 12 falls back to 31 days.
            default:
                day.setMaxValue(31);
                break;
        }
    }


    /**
     * Sends the trip data and chosen time to ZandraNumberOfPeopleActivity. The login flag goes out
     * twice, as "loginactive" and as "maintosearch", both from the same Settings value.
     * Model.currentState is set to Ordering before the start, and the result returns to
     * onActivityResult. Any exception while building or starting the intent is only printed.
     */
    public void bookNow(String unitId) {
        try {
            Intent intent = new Intent(ZandraPreorderActivity.this, ZandraNumberOfPeopleActivity.class);
            intent.putExtra(Globals.EXTRA_LOCATION, location);
            intent.putExtra("latitude", lat);
            intent.putExtra("longitude", lon);
            intent.putExtra("destinationLatitude", destinationLat);
            intent.putExtra("destinationLongitude", destinationLon);
            intent.putExtra("destinationAddress", destinationAddress);
            intent.putExtra("loginactive", Settings.getInstance(getApplicationContext()).getLoginActive());
            intent.putExtra("unitId", unitId);
            intent.putExtra("bookingNow", bookingNow);
            intent.putExtra("preorderBookTime", preorderBookTime);

            Log.d("Searching", "Main lat: " + lat + " lon: " + lon);
            if (Settings.getInstance(getApplicationContext()).getLoginActive()) {
                intent.putExtra("maintosearch", true);
            } else {
                intent.putExtra("maintosearch", false);
            }
            Model.currentState = Model.SessionState.Ordering;
            startActivityForResult(intent, Globals.REQUEST_BOOK);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
