/*
 * Sends one form-encoded POST to the OAuth server on a background thread and hands the parsed JSON
 * reply to a callback. Callers chain setUrl, addPostData and the add...Parameters methods, then
 * execute the task. onPreExecute shows the callback's progress dialog, doInBackground appends
 * device fields and posts, and onPostExecute saves any usable "code" from the reply before
 * dismissing the dialog and calling done. The context is held in a static field, so the static
 * getResponse reads the saved code through whatever context the most recent instance supplied.
 */
package com.ZallaVio.ISGameSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class HttpReqTask extends AsyncTask <String, Integer, JSONObject>{

	/**
	 * Static so getResponse can reach preferences without an instance; every constructor call
	 * replaces it.
	 */
	private  static   Context 					mContext                     ;
	private           String					mApiUrl		 	= 	""      		 ;
	private	   	      List<NameValuePair> 		mPostData                    ;
	/**
	 * Starts as an empty JSONObject. After the POST it holds the parsed reply, or null when the
	 * reply has no entity or cannot be parsed. It stays the empty object when the request itself
	 * throws.
	 */
	private     	  JSONObject 				RespData                     ;
	private           BindingMethod 			mCallback                    ;
	/**
	 * Set only by the two-argument form of addIsgameParameters.
	 */
	private           String                    _username                    ;
	private           String                    _password                    ;// ISGame帳號密碼

	//==========================================
	public HttpReqTask(Context context, BindingMethod callback){
		
		mContext = context;
		mCallback = callback;
		RespData = new JSONObject();          // 回傳值
		mPostData = new ArrayList<NameValuePair>();
		ResourceIDHelper.Create(mContext); 
	}

	//==========================================
	//設置URL
	public HttpReqTask setUrl(String path) {

		mApiUrl = path;
		return this;

	}

	//==========================================
	//加入要POST的資料
	public HttpReqTask addPostData(String name, String value) {

		// Pairs keep insertion order and are not de-duplicated, so adding a name twice sends it
		// twice.
		mPostData.add(new BasicNameValuePair(name, value));
		return this;

	}

	//==========================================
	@Override
	protected JSONObject doInBackground(String... params) {

		IsLog.d("start task~");
		// Runs on the background thread, so the device pairs always follow every pair the caller
		// added before execute.
		mPostData = addDeviceData(mPostData);
		return postData(mPostData);

	}

	//==========================================
	@Override
	protected void onPreExecute() {

		// Runs on the UI thread before doInBackground, so the dialog is up before the network call
		// starts.
		mCallback.showProgressDialop();

	}

	//==========================================
	@Override
	protected void onPostExecute(JSONObject result) {

		IsLog.d("valid");
		IsLog.d("完成登入，導向中...");
		// Runs before done so that a code from this reply is already in preferences if the
		// callback calls getResponse.
		isValid();
		mCallback.dismissProgressDialop();
		// result is the same object as RespData: the parsed reply, the empty object if the request
		// threw, or null if reading or parsing failed.
		mCallback.done(result);

	}

	//==========================================
	private JSONObject postData(List<NameValuePair> nameValuePairs) {

		HttpClient httpClient = new DefaultHttpClient();
		// The setUrl path sits between the server base and a fixed query of client id, redirect
		// URI and response_type=code. The added pairs travel in the body, not in this query.
		String requestString = Constants.SERVER_OAUTH+mApiUrl+"?client_id="+Constants.CLIENT_ID+"&redirect_uri="+Constants.REDIRECT_URI+"&response_type=code";
		HttpPost httppost  = new HttpPost(requestString);
		IsLog.d(requestString);
		// 密碼與 token 不寫入 log
		for(NameValuePair x : nameValuePairs)
			IsLog.d(x.getName()+"="+("password".equals(x.getName()) || "access_token".equals(x.getName()) ? "***" : x.getValue()));

		try {
			
			// Values are percent-encoded as UTF-8, so non-ASCII account names survive the form
			// encoding.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			IsLog.d("send post");
			HttpResponse httpResponse = httpClient.execute(httppost);
            RespData = getResponseJSON(httpResponse);
            
        } catch (Exception e) {
			
        	// Any failure in encoding, connecting or executing is only logged, and the method
        	// still returns RespData.
        	IsLog.d("綁定失敗: 嘗試連接 iSGame 失敗");
        	
        } finally {
        	// Runs on success and failure alike, releasing this request's connections, because a
        	// fresh client is built for each call.
        	httpClient.getConnectionManager().shutdown();
        }
		IsLog.d("與 server 連線完畢!");
		return RespData;                         // return 回去給上一層

	}

	//==========================================
	/*
	 * 第三方帳號: AccessToken , appID [, uid]
	 * 或: AccessToken , appID, username, password
	 * */
	public HttpReqTask addParty3rdParameters(String... params){
		
		// At least two arguments are required, or this throws ArrayIndexOutOfBoundsException. With
		// three, ("tok","app","42") also adds uid=42. With four, username and password are added.
		// Any other count adds only these two pairs.
		mPostData.add(new BasicNameValuePair("access_token", params[0]));
		mPostData.add(new BasicNameValuePair("app_id", params[1]));
		if(params.length == 4){	
			mPostData.add(new BasicNameValuePair("username", params[2]));	
			mPostData.add(new BasicNameValuePair("password", params[3]));
		}
		else if(params.length == 3){
			mPostData.add(new BasicNameValuePair("uid"     , params[2]));
		}

		return this;

	}

	//==========================================
	/*
	 * ISGame 網站帳號: UserId, Password      
	 * ISGame 遊戲帳號: Password             
	 * */
	public HttpReqTask addIsgameParameters(String... params){
		
		// Any count other than one or two adds nothing.
		if(params.length == 1){
			mPostData.add(new BasicNameValuePair("password", params[0]));	
		}
		else if(params.length == 2){   
			_username	= params[0];                                                       //確認帳號密碼
			_password	= params[1];
			mPostData.add(new BasicNameValuePair("username", _username));	
			mPostData.add(new BasicNameValuePair("password", _password));
		}

		return this;

	}

	//==========================================
	/*
	 * 設備資料收集
	 * */
	private List<NameValuePair> addDeviceData(List<NameValuePair> nameValuePairs){

		nameValuePairs.add(new BasicNameValuePair("device_id", Constants.ADVERTISING_ID));		      
		nameValuePairs.add(new BasicNameValuePair("device" , getDevice())); 

		return nameValuePairs;

	}

	//==========================================
	private JSONObject getResponseJSON(HttpResponse response){

		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			try {
				InputStream instream = resEntity.getContent();
				String result = convertStreamToString(instream);
				IsLog.d("json response: " + result);
				// A body that is not a JSON object throws JSONException here, which leads to the
				// null return below.
				JSONObject json = new JSONObject(result);
				instream.close();
				return json;

			} catch (IllegalStateException | IOException e) {

				IsLog.d("Json解析失敗!");

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		// Reached when there is no entity or when reading or parsing fails.
		return null;

	}

	//==========================================
	private String convertStreamToString(InputStream inputstream) {

		// Decodes with the platform default charset. readLine strips line endings, so each line is
		// re-terminated with "\n".
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
		StringBuilder sBuilder = new StringBuilder();

		try {
			String currentLine = null;
			while ((currentLine = reader.readLine()) != null){
				sBuilder.append(currentLine + "\n");
			}
		} catch (IOException e) {
			IsLog.d("Json解析失敗!");

		} finally {
			try {
				inputstream.close();
			} catch (IOException e) {
				IsLog.d("Json解析失敗!");

			}
		}
		// After a read error, whatever text was gathered so far is returned, possibly empty.
		return sBuilder.toString();
	}

	//==========================================
	private void saveResponse(String response) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);  
		SharedPreferences.Editor ed = sp.edit();
		// Overwrites any earlier value under "code" in the default preferences. commit writes
		// synchronously.
		ed.putString("code", response);
		ed.commit();
		IsLog.d("code儲存: "+ response);

	}

	//==========================================
	public static String getResponse() {

		String code = "";
		if (mContext != null){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);  
			// Gives the string "false" when nothing has been saved, and "" when no instance has
			// set a context yet.
			code = sp.getString("code","false");
		}
		IsLog.d("code取出 :" + code);
		return code;

	}

	//==========================================
	private boolean isValid(){
		
		String respCode = (new JsonValid(RespData)).getValue("code");
		
		// Only a non-empty code other than "1" is saved. For example, "1" or "" leaves the stored
		// value unchanged, while "ab12" replaces it.
		if(!"".equals(respCode) && !("1".equals(respCode))){
			saveResponse(respCode);
			return true;
		}
		return false;

	}

	//==========================================
	public String getDevice(){
		
		String model        = android.os.Build.MODEL      ;
		String product      = android.os.Build.PRODUCT    ;
		String Version      = android.os.Build.VERSION.RELEASE ;
		int    SDK          = android.os.Build.VERSION.SDK_INT ;
		
		// Produces a comma-joined string such as "Android,M1,p1,9,28".
		return "Android,"+model+","+product+","+Version+","+SDK;

	}

}
