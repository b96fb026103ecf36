/*
 * Full-screen dialog, styled with AppTheme and shown without a title or action bar, that displays
 * one ride's address, destination, customer count, times, fare and remark. Constructing it also
 * shows it.
 */
package com.solteno.dialogs;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solteno.requests.GetTarget;
import com.galdavex.netcab.R;

public class RideDetailsDialog extends Dialog{

    private GetTarget mTarget;
    private Button btnClose;

    private TextView tvAddress;
    private TextView tvDestination;
    private TextView tvNumberOfCustomers;
    private TextView tvDispatchedAt;
    private TextView tvPickedUpAt;
    private TextView tvDropOffAt;
    private TextView tvRideTime;
    private TextView tvDriveFare;
    private TextView tvRemark;

    /**
     * mTarget must be set before show(), because show runs onCreate, which reads it. Back cancels
     * the dialog.
     */
    public RideDetailsDialog(@NonNull Context context, GetTarget target) {
        super(context, R.style.AppTheme);
        this.mTarget = target;
        setCancelable(true);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ride_details);
        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.hide();
        }

        tvAddress = findViewById(R.id.tvAddress);
        tvDestination = findViewById(R.id.tvDestination);
        tvNumberOfCustomers = findViewById(R.id.tvNumberOfCustomers);
        tvDispatchedAt = findViewById(R.id.tvDispatchedAt);
        tvPickedUpAt = findViewById(R.id.tvPickedUpAt);
        tvDropOffAt = findViewById(R.id.tvDropOffAt);
        tvRideTime = findViewById(R.id.tvRideTime);
        tvDriveFare = findViewById(R.id.tvDriveFare);
        tvRemark = findViewById(R.id.tvRemark);

        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row's click builds a new dialog, so a closed one is done with.
                dismiss();
            }
        });

        // A null target leaves every field with the layout's default text. String.valueOf turns
        // the numeric fields into text, because an int passed straight to setText would be taken
        // as a resource id.
        if (mTarget != null){
            tvAddress.setText(mTarget.Address);
            tvDestination.setText(mTarget.Destination);
            tvNumberOfCustomers.setText(String.valueOf(mTarget.NumberOfCustomers));
            tvDispatchedAt.setText(mTarget.DispatchAt);
            tvPickedUpAt.setText(mTarget.PickedUpAt);
            tvDropOffAt.setText(mTarget.DropOffAt);
            tvRideTime.setText(mTarget.RideTime);
            tvDriveFare.setText(String.valueOf(mTarget.DriverFare));
            tvRemark.setText(mTarget.Remark);
        }
    }
}
