/*
 * Shows the booking-complete layout and closes itself when onBookCompleteClick runs, returning to
 * the previous screen.
 */
package com.solteno.activity;

import android.os.Bundle;
import android.view.View;

import com.galdavex.netcab.R;

public class ActivityBookComplete extends ActivityConnected {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_complete);
    }

    public void onBookCompleteClick(View view) {
        finish();
    }
}
