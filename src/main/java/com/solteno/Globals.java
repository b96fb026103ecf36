package com.solteno;

public class Globals {

    /**
     * Request codes for activity results. Each value from 0x00 to 0x0D is used once and must stay
     * distinct.
     */
    static final int REQUEST_LOGIN = 0x00;            //Login
    static final int REQUEST_BOOK = 0x01;             //Book taxi
    static final int REQUEST_REGISTER = 0x02;         //Register
    static final int REQUEST_BOOK_FINISHED = 0x03;    //Booking completed
    static final int REQUEST_LOGOFF = 0x04;           //Logoff
    static final int REQUEST_SEARCH = 0x06;           //Search connected order
    static final int REQUEST_MESSAGING = 0x07;        //Chat between customer and taxi
    static final int REQUEST_ORDER_HISTORY = 0x08;    //Order history of user profile
    static final int REQUEST_FORGOT_PASSWORD = 0x09;  //Forget password
    static final int REQUEST_RESEND_PASSWORD = 0x0A;  //Resend activation link
    public static final int REQUEST_RATING = 0x05;    //Rating adding or editing
    public static final int REQUEST_CREDIT_CARD_SETTINGS = 0x0C;    //Credit cards viewing
    public static final int REQUEST_CREDIT_CARD_PAYMENT = 0x0D;    //Credit cards payment
    static final int REQUEST_ADMIN_ACTIVE_VEHICLES = 0x0B;    //Admin active vehicles
    static final String EXTRA_CONNECTION_STATE = "com.solteno.CONNECTION_STATE";   //Internet Connection ON/OFF
    /**
     * Account states form a separate value set; equal numbers in the request codes above are
     * unrelated.
     */
    static final int NOT_LOGGED_IN = 0x00;
    static final int BOOK_ACTIVE = 0x03;
    static final int NOT_VERIFIED = 0x02;
    static final int REGISTER_LATER = 0x04;
    static final int REGISTERED = 0x05;
    static final String EXTRA_LOCATION =  "com.solteno.LOCATION";


}
