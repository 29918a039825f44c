/*
 * Runs one-time device reporting without any UI. The constructor loads client_id, redirect_uri and
 * APP_KEY from manifest meta-data into Constants. It then starts a worker thread. That thread
 * first fetches the advertising ID on a second thread and joins it. It then reads or requests a
 * GCM registration and, unless already reported, posts the platform, push id and phone number.
 * done stores upload flags in SharedPreferences, and isUploaded reads them to decide whether to
 * post again. The progress methods do nothing, and getActivity and getIntent return null.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONObject;

public class BindingMethodBackground implements BindingMethod{
	
	/**
	 * Static, so every instance uses the Activity passed to the most recent constructor.
	 */
	private static Activity mContext = null;
	/**
	 * Empty unless a stored registration is found in regGCM. isUploaded and saveUpdated use that
	 * emptiness to tell the two flags apart.
	 */
	String mRegId = ""; // GCM reg Id
	private static final String PROPERTY_PUSHID_UPLOADED = "ISDK_pushId_IsUploaded";
	private static final String PROPERTY_INFO_UPLOADED = "ISDK_info_IsUploaded";
	
	public BindingMethodBackground(Activity context){
		mContext = context;
		ResourceIDHelper.Create(mContext);
		init();
		
		// The advertising-ID lookup and GCM work run off the calling thread, because the Play
		// services call blocks.
		Thread _reg = new regInBack();
		_reg.start();
	}
 	@Override
	public void showProgressDialop() {
 		
	}

	@Override
	public void dismissProgressDialop() {
		
	}

	class regInBack extends Thread{
		@Override
		public void run() {
			IsLog.d("regInBack Thread");
			super.run();
			try {
				Thread _thread = new getAdvertisingIdThread();
				_thread.start();
				// join makes regGCM run only after Constants.ADVERTISING_ID has been set, or its
				// attempt has failed.
				_thread.join();
				regGCM();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	class getAdvertisingIdThread extends Thread{
		@Override
		public void run() {
			IsLog.d("getAdvertisingId Thread");
			super.run();
			try{
				// Any exception from getAdvertisingId is caught here, leaving
				// Constants.ADVERTISING_ID as it was.
				Constants.ADVERTISING_ID = getAdvertisingId();
			} catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	private void regGCM(){
		ISGCMRegistration register = new ISGCMRegistration(mContext);
		mRegId = register.getRegistrationId(mContext);
		if ("".equals(mRegId)){
			register.Registar("YOUR_GCM_SENDER_ID");
		}
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Example: if only the info flag is saved and mRegId is now non-empty, isUploaded is false
		// and the data is posted again so the push id reaches the server.
		if (!isUploaded())
		new HttpReqTask(mContext, this)
		.setUrl(Constants.API_EXTRA_DATA)
		.addPostData("platform", "Android")
		.addPostData("push_id", mRegId)
		.addPostData("phone_number", tm.getLine1Number())
		.execute();
	}
	
	private void init(){
		try {
			// GET_META_DATA is needed for metaData to be filled. A missing bundle throws
			// NullPointerException, which is logged, and the Constants fields keep their old
			// values.
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            Constants.CLIENT_ID = bundle.getString("client_id");
            Constants.REDIRECT_URI = bundle.getString("redirect_uri");
            Constants.APP_KEY = bundle.getString("APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            IsLog.d("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
        	IsLog.d("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
	}
	
	@Override
	public void done(JSONObject result) {
		// The flags are saved only when the server accepted the upload, so a failed one is sent again.
		if (new JsonValid(result).isValid())
		saveUpdated();
	}

	@Override
	public Activity getActivity() {
		return null;
	}

	@Override
	public Intent getIntent() {
		return null;
	}
	/**
	 * Returns true when the push id was reported, or when info was reported and there is still no
	 * push id to add.
	 */
	public boolean isUploaded(){
		SharedPreferences prefs = getPreferences();
		
		return (prefs.getBoolean(PROPERTY_PUSHID_UPLOADED, false) ||
				(prefs.getBoolean(PROPERTY_INFO_UPLOADED, false) && "".equals(mRegId)) );
	}
	private void saveUpdated(){
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// The push flag is set only when a non-empty id was actually sent, while the info flag is
		// set on every successful upload.
		if (!"".equals(mRegId))
		editor.putBoolean(PROPERTY_PUSHID_UPLOADED, true);
		editor.putBoolean(PROPERTY_INFO_UPLOADED, true);
		editor.commit();
	}
	private SharedPreferences getPreferences(){
		// Preferences file named after this class, private to the app.
		return mContext.getSharedPreferences(BindingMethodBackground.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	private String getAdvertisingId(){
		AdvertisingIdClient.Info adInfo = null ;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services (e.g.,
			// the old version of the service doesn't support getting AdvertisingId).
			IsLog.d("Unrecoverable error connecting to Google Play services");
			IsLog.d("e.g. the old version of the service doesn't support getting AdvertisingId");
		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play services is not available entirely.
			IsLog.d("Google Play services is not available entirely.");
		} catch ( IllegalStateException e ) {
			IsLog.d("IllegalStateException.");
		} catch ( GooglePlayServicesRepairableException e) {
			IsLog.d("GooglePlayServicesRepairableException.");
		}
		return adInfo.getId();
	}
	
}
