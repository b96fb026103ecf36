package com.solteno;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solteno.activity.ActivityConnected;
import com.solteno.activity.ActivityPayment;
import com.solteno.activity.ActivitySetting;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.RateRideDialog;
import com.solteno.model.Model;
import com.solteno.permission.Permission;
import com.solteno.requests.AddAppUserLocallyForEkstra;
import com.solteno.requests.GetDriverImage;
import com.solteno.requests.RequestCategories;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.GetDriverImageResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AlternateHost;
import com.solteno.util.AndroidId;
import com.solteno.util.AppSettings;
import com.solteno.util.CompanyTariff;
import com.solteno.util.UnitMarker;
import com.galdavex.netcab.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MainActivity extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener,
        View.OnClickListener, GPSTracker.OnGPSTracker,
        SendMessageTask.OnTaxiServiceEkstraListener, FusedLocationTracker.FusedLocationTrackerInterface
{


	GeoPoint gPt;
int i = 0;
	
	private double latitude = 0;
	private double longitude = 0;
	
	private String searchAddress;
    Location _selectedLocation;

    static public boolean alertOnRateRide;

	static public boolean mapHasMoved = false;
	static public int idTarget;
	
	private TextView tvCenter;
	
	boolean alertOn = false;

	private AndroidId androidId;
	boolean locateMe = true;
	Location locationI;

	Location location;

	Location tmpLocation;
	
	private CompanyTariff companyTariff;	
	Location lastUpdatedLocation;

    MapView mMapView = null;


	View view;
	ImageButton locateMeButton;
	RelativeLayout layout_parent_main;

volatile boolean shouldUpdateTimeThreadRun = true;
    volatile boolean canUpdateLocationByTime = false;
    double distanceMovedFromLastLocationUpdate = 0;
    double distanceMovedUpdateThreshold = 20;

    NotificationManager mNotificationManager;



    private class GetCentralLocation extends AsyncTask<Void, Integer, Void> {
        double latitudeCenter = 0;
        double longitudeCenter = 0;

        @Override
        protected void onPreExecute() {
            Log.d("MainActivity", "onPreExecute() GetCentralLocation");

            IGeoPoint center = mMapView.getMapCenter();
            latitudeCenter = center.getLatitude();
            longitudeCenter = center.getLongitude();

            MainActivity.this.latitude = latitudeCenter;
            MainActivity.this.longitude = longitudeCenter;

            SendMessageTask.locationLat = latitudeCenter;
            SendMessageTask.locationLon = longitudeCenter;

            Log.d("GetCentralLocation", "la "+latitudeCenter + " lo " + longitudeCenter);

            tvCenter.setText(R.string.searching_address);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("MainActivity", "doInBackground() GetCentralLocation");
            Location m_locationMapCenter = new Location("");
            m_locationMapCenter.setLatitude(latitude);
            m_locationMapCenter.setLongitude(longitude);

            FillLocationFromMapCenter(m_locationMapCenter);
            return null;
        }
    }

    private interface HapticDialogResultListener {
        void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType dialogType, Object data);
    }

	
 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
     	if (keyCode == KeyEvent.KEYCODE_BACK) {

     		if(alertOn)
     		{
     			if (order_canceled_dialog != null) {
					order_canceled_dialog.setVisibility(View.GONE);
					alertOn=false;
					
                    mNotificationManager.cancel(1);
				}
     			return true;
     		}
     		else if (!alertOnRateRide) {
                showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.closemsg), HapticDialog.HapticDialogButtonType.YesNo, hapticDialogResultListener, HapticDialog.HapticDialogType.CloseApp, null, layout_parent_main);
                return true;
            }
     		else {
                if (rate_ride_dialog != null) {

                    rate_ride_dialog.setVisibility(View.GONE);

                }

                alertOnRateRide = false;
            }
     		
     	}
		if(keyCode == 3)
		{
			System.exit(0);
			finish();
				moveTaskToBack(true);
		}
		
		
		if(keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	public void locationSearch(View view)
	{
	}

	private boolean didntGetTaxiClicked = false;

    Permission permission = new Permission(this);

    private boolean dontRefreshAfterScroll = false;

    public void bubbleSortUnitMarkersArray(UnitMarker[] arrayToOrder)
    {
        final UnitMarker[] arr = arrayToOrder;
        if(arr[0] == null) return;
        try {
            Arrays.sort(arr, new Comparator<UnitMarker>() {
                @Override
                public int compare(UnitMarker o1, UnitMarker o2) {

                    try {
                        if (location == null) {
                            location = new Location("me");
                        }

                        if (locationI == null) {
                            locationI = new Location("meI");
                        }

                        if (o1!=null && o2!=null) {
                            if (o1.Location != null && o2.Location != null) {
                                location.setLatitude(o1.Location.getLatitude());
                                location.setLongitude(o1.Location.getLongitude());

                                locationI.setLatitude(o2.Location.getLatitude());
                                locationI.setLongitude(o2.Location.getLongitude());

                                return Float.compare(getDistanceFromMe(location), getDistanceFromMe(locationI));
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });

        }catch (Exception e) {
            e.printStackTrace(); }
    }
	
	
   public void onSettingClick(View view){
  



        if(Settings.getInstance(getApplicationContext()).getLoginActive()) {
            Intent settingActionIntent = new Intent(MainActivity.this,
                    ActivitySetting.class);
            settingActionIntent.putExtra("maintosetting", Settings
                    .getInstance(getApplicationContext()).getLoginActive());
            startActivity(settingActionIntent);
        }else {
            showHapticDialog(getResources().getString(R.string.enotifytitle), getResources().getString(R.string.enotifylogin), HapticDialog.HapticDialogButtonType.Close, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null, layout_parent_main);

        }

    }

    Location myTrueLocation;
	


    LinearLayout order_canceled_dialog;
    LinearLayout rate_ride_dialog;


public float getDistanceFromMe(Location loc){
    
    if (_selectedLocation == null){
        _selectedLocation = new Location("_selectedLocation");    
    }
    
    _selectedLocation.setLatitude(SendMessageTask.locationLat);
    _selectedLocation.setLongitude(SendMessageTask.locationLon);
    
 return loc.distanceTo(_selectedLocation);
}


   

    @Override
    public synchronized boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }





    private void openRateRideDialog(String noviURL) {
         if (alertOnRateRide == false && !didntGetTaxiClicked) {
             String IDDevice = androidId.getAndroidId();

             Intent rrd = null;

             int rrdForResCode = 5;

             if (!AppSettings.getEstimatedPriceShownAfterRide()) {
                 rrd = new Intent(this, RateRideDialog.class);
                 rrdForResCode = 5;
             } else {
                 rrd = new Intent(this, ActivityPayment.class);
                 rrdForResCode = 13;
             }
             rrd.putExtra("DeviceId", IDDevice);
             rrd.putExtra("IdTarget", idTarget);
             rrd.putExtra("latitude", latitude);
             rrd.putExtra("longitude", longitude);
             rrd.putExtra("loginactive", Settings.getInstance(getApplicationContext()).getLoginActive());
             if (Settings.getInstance(getApplicationContext()).getLoginActive()) {
                 rrd.putExtra("maintosearch", true);
             } else {
                 rrd.putExtra("maintosearch", false);

             }

             String forcedURL = null;

             if (noviURL!=null) {
                 forcedURL = "http://"+noviURL + "/NetCabAppServer.asmx/";
             }
             rrd.putExtra("forcedConnectionUrl", forcedURL);


             startActivityForResult(rrd, rrdForResCode);
             alertOnRateRide = true;
         }
     }


    @Override
    public void onGPSReceived(boolean useGPS) {
        if (!permission.checkFineLocationPermission())return;

        if (useGPS) {
            latitude = GPSCoordinates.getGpsLat();
            longitude = GPSCoordinates.getGpsLon();
        } else {
            // fall back to the network fix once the last GPS fix is older than a minute
            if (System.currentTimeMillis() > GPSCoordinates.getGpsTime() + 1000 * 60 * 1) {
                if (GPSCoordinates.getNetworkLat() != 0 && GPSCoordinates.getNetworkLon() != 0) {
                    latitude = GPSCoordinates.getNetworkLat();
                    longitude = GPSCoordinates.getNetworkLon();
                }
            }
        }


        myTrueLocation = new Location("myTrueLocation1x33");
        myTrueLocation.setLatitude(latitude);
        myTrueLocation.setLongitude(longitude);
        Log.d("onGPSReceived", latitude + ", " + longitude + ", " + useGPS);
        Location angleLocation = new Location("tmpcenter");
        angleLocation.setLatitude(latitude);
        angleLocation.setLongitude(longitude);

        if (lastUpdatedLocation != null) {
            distanceMovedFromLastLocationUpdate = lastUpdatedLocation.distanceTo(angleLocation);
        } else {
            distanceMovedFromLastLocationUpdate = 0;
        }
        if ((shouldUpdateTimeThreadRun && (canUpdateLocationByTime || distanceMovedFromLastLocationUpdate >= distanceMovedUpdateThreshold))) {
            Log.d("onGPSReceived", "started canUpdate: "+canUpdateLocationByTime+", distanceMoved: "+distanceMovedFromLastLocationUpdate+", "+latitude+", "+longitude);
            locationUpdate();
            lastUpdatedLocation = angleLocation;
            canUpdateLocationByTime = false;
            dontRefreshAfterScroll = false;
        } else {
            Log.d("onGPSReceived", "cancelled shouldRun: "+shouldUpdateTimeThreadRun+", canUpdate: "+canUpdateLocationByTime+", distanceMoved: "+distanceMovedFromLastLocationUpdate);
        }

        if (!mapHasMoved) {
            markMyLocation();
            dynamicCenterMap(new GeoPoint(latitude, longitude));
        }

    }


    private void locationUpdate() {

        tmpLocation = new Location("tmp");
        tmpLocation.setLatitude(latitude);
        tmpLocation.setLongitude(longitude);




        locateMeButton.setVisibility(View.VISIBLE);
        if (!mapHasMoved) {
            Log.d("Location", "Location update: map moved");
            mapHasMoved = true;

            IGeoPoint center = mMapView.getMapCenter();
            Location angleLocation = new Location("tmpcenter");
            angleLocation.setLatitude(center.getLatitude());
            angleLocation.setLongitude(center.getLongitude());
            if (angleLocation.distanceTo(tmpLocation) >= (float) 20) {
                Log.d("Location", "Location updated");
                if (myTrueLocation != null)
                {

                    markMyLocation();

                }

                locateMe = false;
                tvCenter.setText(R.string.searching_address);
                AutoCompleteTextView address = (AutoCompleteTextView) findViewById(R.id.acAddress);
                if (address != null) {
                    address.setText(searchAddress);
                }
                gPt = new GeoPoint(tmpLocation.getLatitude(), tmpLocation.getLongitude());
                dynamicCenterMap(gPt);

                FillLocationFromLatLng();
            }
        }
    }



	ImageView ivDriverImage;
    private boolean driverImageSet = false;

    private void onGetDriverImage(String idUnit) {
        try {
            if (!driverImageSet) {
                SendMessageTask task = new SendMessageTask(new SendMessageTask.OnTaxiServiceResponseListener() {
                    @Override
                    public void onResponse(TaxiMessage request,TaxiMessageResponse response) {
                        if (response instanceof GetDriverImageResponse) {
                            GetDriverImageResponse getDriverImageResponse = (GetDriverImageResponse) response;
                            String base64 = getDriverImageResponse.getBase64Image();
                            byte[] decodedFinalString = Base64.decode(base64, 0);
                            Bitmap bm = BitmapFactory.decodeByteArray(decodedFinalString, 0, decodedFinalString.length);
                            if (bm != null) {
                                ivDriverImage.setImageBitmap(bm);
                                driverImageSet = true;
                            }
                        }
                    }
                }, getApplicationContext());

                GetDriverImage getDriverImage = new GetDriverImage();
                getDriverImage.setUnitId(idUnit);

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getDriverImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void requestCategories() {
        SendMessageTask request = new SendMessageTask(this, getApplicationContext());
        RequestCategories task = new RequestCategories();
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
    }

    @Override
    public void onAlternateHostsFilled(ArrayList<AlternateHost> alternateHostsList) {
        Log.d("MainActivity","onAlternateHostsFilled "+alternateHostsList.size());
        Model.alternateHosts = alternateHostsList;
        drawAlternateHostsCircles();
    }



    private void drawAlternateHostsCircles() {
    }



    @Override
    public void onAlternateHostChanged() {
        SendMessageTask request = new SendMessageTask(this,getApplicationContext());
        Settings settings = Settings.getInstance(this);
        String IMEI = "";
        if (permission.checkReadPhoneStatePermission()) {
            IMEI = androidId.getAndroidId();
        }

            if (!(IMEI.compareTo("") == 0 && settings.getEmail().compareTo("") == 0)) {

                if (AppSettings.getEnableEkstraMode()) {
                    AddAppUserLocallyForEkstra addAppUserLocallyForEkstra = new AddAppUserLocallyForEkstra();

                    addAppUserLocallyForEkstra.setName(settings.getName())
                            .setSurname(settings.getSurname())
                            .setPhone(settings.getMobile())
                            .setEmail(settings.getEmail())
                            .setPassword(settings.getPassword())
                            .setDeviceToken("")
                            .setDeviceType("android")
                            .setImei(IMEI)
                            .setEkstraIdAppUser(settings.getEkstraIdAppUser());
                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addAppUserLocallyForEkstra);
                }
            }
            onGetData();

        }









    @Override
    public void onPriceListUpdated(CompanyTariff companyTariff) {
        Log.d("onPriceListUpdated",companyTariff.toString());
        this.companyTariff = companyTariff;
    }


    private void cancelTaxiWithCustomer() {


    }


}
