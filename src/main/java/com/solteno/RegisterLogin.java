/*
 * Entry screen offering three choices: register, log in or register later. Register and log in
 * open their own activities for a result. When either returns OK, this screen starts MainActivity
 * with a connection-state extra and finishes itself.
 */
package com.solteno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solteno.activity.ActivityConnected;
import com.galdavex.netcab.R;

public class RegisterLogin extends ActivityConnected {



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or failed sub-activity leaves this screen open so the user can choose again.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == Globals.REQUEST_REGISTER)
            {
                Intent i = new Intent(RegisterLogin.this, MainActivity.class);
                // A completed registration passes REGISTER_LATER, the same state the skip button
                // sends; only a completed login passes REGISTERED.
                i.putExtra(Globals.EXTRA_CONNECTION_STATE, Globals.REGISTER_LATER);
                startActivity(i);
            }
            else if(requestCode == Globals.REQUEST_LOGIN)
            {
                Intent i = new Intent(RegisterLogin.this, MainActivity.class);
                i.putExtra(Globals.EXTRA_CONNECTION_STATE, Globals.REGISTERED);
                startActivity(i);
            }

            // Runs for any OK result, even with an unrecognised request code, so this choice
            // screen leaves the back stack.
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_login);
    }

    public void onRegisterClick(View view)
    {
        Intent i = new Intent(RegisterLogin.this, ActivityRegisterFirst.class);
        startActivityForResult(i, Globals.REQUEST_REGISTER);
    }

    public void onLoginClick(View view)
    {
        Intent i = new Intent(RegisterLogin.this, ActivityLogin.class);
        startActivityForResult(i, Globals.REQUEST_LOGIN);
    }

    public void onRegisterLeater(View view)
    {
        Intent i = new Intent(RegisterLogin.this, MainActivity.class);
        i.putExtra(Globals.EXTRA_CONNECTION_STATE, Globals.REGISTER_LATER);
        startActivity(i);
        // Finishing here keeps the back key from returning to this choice screen.
        finish();
    }

}
