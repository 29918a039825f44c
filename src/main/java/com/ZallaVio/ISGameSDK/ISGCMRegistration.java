/*
 * Obtains a cloud-messaging registration id for the device and caches it in private preferences
 * together with the app version code. Registar checks service availability, the callback names,
 * the sender id and Play Services. It then reuses a cached id whose stored version matches the
 * current one, or else registers on a background thread. A successful registration stores the id
 * and version, then constructs BindingMethodBackground with the activity. The current id lives in
 * m_sRegID and is read through returnRegistrationResult.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

class ISGCMRegistration {

	/**
	 * Registar and returnRegistrationResult only proceed when at least one of these two names is
	 * non-empty, which holds for the defaults.
	 */
	public         String       sUnityCallBackObjectName = "xxx"  ;
	public         String       sFnOnFinishRegName       = "yyy"  ;
	private final static String TAG 					 = "ZallaVio_GoogldCloudRegistration" ;
	private 	   Activity context                      = null   ;
	private 	   String 		m_sRegID 				 = ""     ;
	private 	   GoogleCloudMessaging gcm              = null   ;
	/**
	 * False when GoogleCloudMessaging.getInstance threw in the constructor. In that case Registar
	 * does nothing at all.
	 */
	private 	   boolean 				bSystemAviable   = false  ;
	private static final String         PROPERTY_REG_ID  = "IS_Registration_ID"   ;
	private static final String         PROPERTY_APP_VERSION = "IS_AppVersion"    ;
	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private static final int 			PLAY_SERVICES_RESOLUTION_REQUEST = 5566   ;

	public ISGCMRegistration(Activity activity)
	{
		this.context = activity;
		try
		{
			gcm = GoogleCloudMessaging.getInstance(context);
			bSystemAviable = true;
		}
		catch(Exception ex)
		{
			Log.d(TAG, ex.toString());
			bSystemAviable = false;
		}
	}

	//==========================================
	public void Registar(String sSenderID) {
		if(bSystemAviable)
		{
	        // Because of ||, one non-empty name is enough to continue.
	        if(sUnityCallBackObjectName.length() > 0 || sFnOnFinishRegName.length() > 0)
	        {
	        	Log.d(TAG, "Sender Id: " + sSenderID);
	            if(sSenderID.length() > 0)
	            {
	                if(checkPlayServices())
	                {
	                	Log.d(TAG, "Sender Id: " + sSenderID);
		                // An empty result means there is no usable cached id: either none was
		                // stored or it was stored under another app version.
		                m_sRegID = getRegistrationId(context);
		                if(m_sRegID.length() == 0)
		                {
		                	Log.d(TAG, "save reg id is empty." );
			                registerInBackground(sSenderID);
		                }
		                else
		                {
		                	returnRegistrationResult();
		                }
	                }
	                else
	                {
	               	 	Log.d(TAG, "No vaild Google Play Services APK found."); 
	                }
	            }
	            else
	           	 	Log.d(TAG, "Sender ID is Empty");
	        }
	        else
	        	Log.d(TAG, "Unity Object or CallBack Funtion does not assigned.");
		}
	}

	//==========================================
    private boolean checkPlayServices()
    {
    	boolean bRet = false;
    	try
    	{
	    	  // Availability is checked against Define's Unity activity, not the activity given to
	    	  // the constructor, and the error dialog is shown there too.
	    	  int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Define.UnityPlayerActivity());
	        Log.d(TAG, "Result: " + resultCode);
	        if (resultCode != ConnectionResult.SUCCESS) {
	            // A recoverable error shows a dialog to the user. Either way bRet stays false, so
	            // Registar gives up for this call.
	            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	                GooglePlayServicesUtil.getErrorDialog(resultCode, Define.UnityPlayerActivity(),
	                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
	            } else {
	                Log.d(TAG, "This Device is not supported with Google Play Services.");
	            }
	        }
	        else {
	        	bRet = true;
	        }
    	}
    	catch(Exception ex)
    	{
    		Log.d(TAG, ex.toString());
    		for(StackTraceElement trace : ex.getStackTrace())
    		{
    			Log.d(TAG, trace.toString());
    		}
    	}
       
        return bRet;
      }
    
    //==========================================
    public String getRegistrationId(Context context) {
    	String sRegisterID = "";
        final SharedPreferences prefs = getGCMPreferences(context);
        // A missing key yields "", which callers treat as "not registered".
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Log.d(TAG, "Registration is not found");
        }
        else
        {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            // For example, stored version 3 and current version 4 give "". Registar then registers
            // again, and storeRegistrationId overwrites both keys.
            if (registeredVersion != currentVersion) {
                Log.d(TAG, "App version is changed.");
            }
            else
            	sRegisterID = registrationId;
        }
        
        return sRegisterID;
    }

    //==========================================
    private void registerInBackground(String sSenderID) {
    	
    	Log.d(TAG, "Start Registration in Background");
    	if(gcm != null)
    	{
			try{
		        new AsyncTask<Object,Object,Object>() {
		        	 
		            @Override
		            protected String doInBackground(Object... params) {
		            	Log.d(TAG, " run start!");
		               
		            	try {
		                    	// register blocks on the network, hence the background thread.
		                    	// m_sRegID is written from that worker thread.
		                    	m_sRegID = gcm.register(sSenderID);
		                    	Log.d(TAG, " Registration is finished: " + m_sRegID);
		           
		                        returnRegistrationResult();
		                        // If register throws, this is skipped and m_sRegID keeps the empty
		                        // value Registar found. Nothing is stored, and onPostExecute skips
		                        // BindingMethodBackground.
		                        storeRegistrationId(context);
		                        
		                    } catch (Exception ex) {
		                    	StackTraceElement[] Stack = ex.getStackTrace();
		                    	for (StackTraceElement stackTraceElement : Stack) {
		                    		Log.i(TAG, stackTraceElement.toString());
								}
		                    	Log.d(TAG, ex.toString());
		                    }
		                    return sSenderID;
					}
		            @Override
		            protected void onPostExecute(Object result) {
		            	// Only a registration that gave an id sends the device info again; a failed one waits for the next start.
		            	if (m_sRegID.length() > 0)
						new BindingMethodBackground(context);
					}
		        }.execute(null, null, null);
	    	}catch(Exception ex)
	    	{
	    		Log.d(TAG, ex.toString());
	    	}
    	}
    	else Log.d(TAG, "registerInBackground(): gcm is null");
      
    }
    
    public String  returnRegistrationResult()
    {
        // Same gate as Registar: with both names empty, "" is returned instead of the id.
        if(sUnityCallBackObjectName.length() > 0 || sFnOnFinishRegName.length() > 0)
        {
        	return m_sRegID;
        }
        else return "";
    }

    private void storeRegistrationId(Context context) {
    	  final SharedPreferences prefs = getGCMPreferences(context);
    	  
    	  // The current version code is stored next to the id so that getRegistrationId can detect
    	  // an app update.
    	  int appVersion = getAppVersion(context);
    	  Log.d(TAG, "Saving regId on app version " + appVersion);
    	  SharedPreferences.Editor editor = prefs.edit();
    	  editor.putString(PROPERTY_REG_ID, m_sRegID);
    	  editor.putInt(PROPERTY_APP_VERSION, appVersion);
    	  // commit writes synchronously, which is acceptable here because this runs on the worker
    	  // thread.
    	  editor.commit();
    	}

    	/**
    	 * @return Application's version code from the {@code PackageManager}.
    	 */
		private int getAppVersion(Context context) {
			  // A lookup failure becomes an unchecked exception. It escapes Registar when reached
			  // through getRegistrationId, but is caught and logged when reached from the
			  // background registration.
			  try {
			    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			    return packageInfo.versionCode;
			  } catch (Exception e) {
			    // should never happen
			    throw new RuntimeException("Could not get package name: " + e);
			  }
			}

		private SharedPreferences getGCMPreferences(Context context) {
			// A private file named after this class, kept separate from the default preferences
			// HttpReqTask uses.
			return context.getSharedPreferences(ISGCMRegistration.class.getSimpleName(),
			        Context.MODE_PRIVATE);
		}

	
}
