/*
 * Handles push-messaging callbacks: it keeps the device's registration in step with a push server
 * over HTTP and posts a system notification for each incoming message while pushes are enabled.
 * Static fields hold the configuration and state shared by all calls. The expected order is:
 * `checkGCMIntent` records `arg` and `id` from a launch intent, then `startGCM` stores app name,
 * server URI, user id and sender id. `startGCM` then reports and delivers any pending argument to
 * native code, then calls `enableGCM`, which registers or unregisters the device.
 */
package com.syranor.EngineV4s.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;
import com.syranor.EngineV4s.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class GaGCMIntentService extends GCMBaseIntentService {
	   public static final String TAG = "GaGCMIntentService";
	   
	   /**
	    * Defaults used until `startGCM` overwrites them.
	    */
	   public static String _myAppName = "c2dmtest";
	   public static String _myPushServeURI = "http://203.0.113.1:9000/application";
	   
	   public static String _mySenderID = "android@mail.example";
	   public static String _myUserID = "unknown";
	   
	   /**
	    * A push argument waiting for delivery; null means nothing is pending. `checkGCMIntent`
	    * sets it, and `startGCM` delivers it and clears it.
	    */
	   public static String _mPushArg = null;
	   public static String _mPushID = null;
	   /**
	    * Zero means unset. `generateNotification` fills these lazily from the application's label
	    * resource and icon.
	    */
	   public static int _mName;
	   public static int _mIcon;
	   
	   /**
	    * Checked by `onMessage`. It is updated only at the end of `enableGCM`, which returns
	    * before reaching that point when `mStartGCM` is false.
	    */
	   public static boolean _mPushEnable = true;
	   /**
	    * Gate set by `startGCM`. Both `enableGCM` and `endGCM` do nothing until it is true.
	    */
	   public static boolean mStartGCM = false;
	   
	   /**
	    * Non-null while a background server registration is running. `onPostExecute` clears it,
	    * and `endGCM` cancels it if set.
	    */
	   public static AsyncTask<Void, Void, Void> mRegisterTask;
	   /**
	    * Copied from `_mySenderID` when the class initializes; `startGCM` updates both fields.
	    */
	   public static String SENDER_ID = _mySenderID; //c2dm regist sender
	   
	   
	   public GaGCMIntentService() {
	      // Reads `SENDER_ID` at construction, so an instance created before `startGCM` runs gets
	      // the default sender id.
	      super(SENDER_ID);
	      if (GaApp.debug) Log.d(TAG, "GaGCMIntentService() called.");
	   }

	   
	   private static void generateNotification(Context context, String message, Bundle extras) {
		      
		      if (_mName == 0) _mName = context.getApplicationInfo().labelRes;
		      if (_mIcon == 0) _mIcon = context.getApplicationInfo().icon;
		      int icon = _mIcon;  
		      String title = context.getString(_mName);
		      long when = System.currentTimeMillis();
		    
		      // Message text is percent-decoded before display, e.g. `Hi%20there` becomes `Hi
		      // there`. It serves as both the ticker text and the body of the custom view.
		      String m = Uri.decode(message);
		      Log.i(TAG, "title:" + title + ", when:" + when + ", message:" + m);
		      Log.i(TAG, "extras:" + extras);
		      Notification notification = new Notification(icon, m, when);
		      PackageManager packageManager = context.getPackageManager();
		      
		      // The custom layout's image, title and text views receive the icon, app label and
		      // decoded message.
		      RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);  
		      contentView.setImageViewResource(R.id.notification_image, _mIcon); 
		      contentView.setTextViewText(R.id.notification_title, title);
		      contentView.setTextViewText(R.id.notification_text, m);
		      notification.contentView = contentView;
		      
		      // Opens the app's launch activity. `CLEAR_TOP` with `SINGLE_TOP` reuses an existing
		      // instance instead of stacking a new one. The copied extras let `checkGCMIntent`
		      // read `uri`, `arg` and `id` when the user taps the notification.
		      Intent notificationIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());		      
		      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		            Intent.FLAG_ACTIVITY_SINGLE_TOP);
		      
		      if (extras != null) {
		    	  notificationIntent.putExtras(extras);
		      }

		      // Sets the unique Notification ID
		      int id = (int)(System.currentTimeMillis()/1000);
		      // Creates an PendingIntent to be triggered when the notification is picked by the user.
		      PendingIntent contentIntent = PendingIntent.getActivity(context, id,
		            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		      notification.contentIntent = contentIntent;
		      // Auto-cancel removes the notification once it is tapped.
		      notification.flags |= Notification.FLAG_AUTO_CANCEL;
		      notification.defaults |= Notification.DEFAULT_LIGHTS;
		      notification.defaults |= Notification.DEFAULT_VIBRATE;
		      notification.defaults |= Notification.DEFAULT_SOUND;		      
		      // Standard pattern meaning: start at once, vibrate 100 ms, pause 200 ms, vibrate 300
		      // ms.
		      notification.vibrate = new long[] { 0, 100, 200, 300 };
		      
		      // Receives the Notification Service
		      NotificationManager notificationManager = (NotificationManager) 
                      context.getSystemService(Context.NOTIFICATION_SERVICE);
		      // Adds a new Notification
		      
		      notificationManager.notify(id, notification);
		   }

	   
	   /**
	    * Sends the registration id to the server's `/register` path with all values in the query
	    * string and no body. It returns true only on HTTP 200. Any exception is printed and yields
	    * false.
	    */
	   static public boolean registerANBServer(Context context, String regId)
	   {
			if(GaApp.debug) Log.i("WIFI", "registerANBServer");
			boolean _regist = false;
			try
			{
				String param = "app_id="+_myAppName+"&device_id=" +GaUtil.getDeviceUUIDwithContext(context) +"&gcm_id="+regId + "&user_id=" + _myUserID;
				if(GaApp.debug) Log.d(TAG, "registerANBServer param - " + param);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost hp = new HttpPost(_myPushServeURI + "/register?" + param);
				if(GaApp.debug) Log.d(TAG, "registerANBServer uri - " + _myPushServeURI + "/register?" + param);
				HttpResponse re = httpClient.execute(hp);
				if (re.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					if(GaApp.debug) 
					{
						Log.d(TAG, "registration id save success");
						Log.d(TAG, GaUtil.convertStreamToString(re.getEntity().getContent()));
					}
					// Marked only on success. `enableGCM` and `onUnregistered` read this flag
					// later.
					GCMRegistrar.setRegisteredOnServer(context, true);
					_regist = true;
				}
				httpClient.getConnectionManager().shutdown();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return _regist;
	   }
	   
	   /**
	    * Reports a push id to `/report` and returns true only on HTTP 200. It marks the device
	    * registered on the server before sending, whatever the outcome.
	    */
	   static public boolean reportANBServer(Context context, String _reportID)
	   {
		   if(GaApp.debug) Log.i("WIFI", "reportANBServer");
			boolean _regist = false;
			try
			{
				GCMRegistrar.setRegisteredOnServer(context, true);
				
				String param = "app_id="+_myAppName+"&device_id=" +GaUtil.getDeviceUUIDwithContext(context) +"&push_id="+_reportID + "&user_id=" + _myUserID;
				if(GaApp.debug) Log.d(TAG, "registerANBServer param - " + param);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost hp = new HttpPost(_myPushServeURI + "/report?" + param);
				if(GaApp.debug) Log.d(TAG, "reportANBServer uri - " + _myPushServeURI + "/report?" + param);
				HttpResponse re = httpClient.execute(hp);
				if (re.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					if(GaApp.debug) 
					{
						Log.d(TAG, "registration id save success");
						Log.d(TAG, GaUtil.convertStreamToString(re.getEntity().getContent()));
					}
					_regist = true;
				}
				httpClient.getConnectionManager().shutdown();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return _regist;
	   }
	   
	   /**
	    * Asks the server to drop the registration. The outcome is only logged, never returned.
	    */
	   static public void unregisterANBServer(Context context, String regId)
	   {
			if(GaApp.debug) Log.i("WIFI", "unregisterANBServer");
			
			try
			{
				String param = "app_id="+_myAppName+"&c2dm_uuid=" +GaUtil.getDeviceUUIDwithContext(context) +"&c2dm_registration_id="+regId;
				if(GaApp.debug) Log.d(TAG, "unregisterANBServer param - " + param);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost hp = new HttpPost(_myPushServeURI + "/unregister?" + param);
				if(GaApp.debug) Log.d(TAG, "unregisterANBServer uri - " + _myPushServeURI + "/unregister?" + param);
				HttpResponse re = httpClient.execute(hp);
				if (re.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					if(GaApp.debug) Log.d(TAG, "registration id save success");
				}
				httpClient.getConnectionManager().shutdown();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	   }
	   

	   /**
	    * Method called on device registered
	    **/
	   @Override
	   public void onRegistered(Context context, String regId) {
	      if (GaApp.debug) Log.d(TAG, "onRegistered called : " + regId);
	      // `GCMRegistrar.register` in `enableGCM` leads to this callback. The server result is
	      // not used here.
	      registerANBServer(context, regId);
	   }

	   /**
	    * Method called on device un registred
	    * */
	   @Override
	   public void onUnregistered(Context context, String regId) {
	      if (GaApp.debug) Log.d(TAG, "onUnregistered called.");
	      // Notifies the server only if an earlier successful register recorded the device as
	      // registered there.
	      if (GCMRegistrar.isRegisteredOnServer(context)) {
	    	  unregisterANBServer(context, regId);
	      } 
	      else
	      {
	         if (GaApp.debug) Log.i(TAG, "Ignoring unregister callback");
	      }
	   }

	   /**
	    * Method called on Receiving a new message
	    * */
	   @Override
	   public void onMessage(Context context, Intent intent) {
		  if (GaApp.debug) Log.d(TAG, "onMessage called.");
	      // Messages are dropped while pushes are disabled. The text comes from the `msg` extra
	      // and stays empty when the intent has no extras.
	      if(isEnableGCM()) {
	    	  String message = "";
		      Bundle extras = intent.getExtras();
		      if (extras != null) {
		           message = (String) extras.get("msg");
		      }
		      generateNotification(context, message, extras);
	      }
	   }
	  
	   /**
	    * Method called on receiving a deleted message
	    * */
	   @Override
	   protected void onDeletedMessages(Context context, int total) {
	      if (GaApp.debug) Log.d(TAG, "onDeletedMessages called.");
	      String message = "onDeletedMessages called.";
	      // Posts a fixed text and, unlike `onMessage`, ignores the enable flag.
	      generateNotification(context, message, null);
	   }

	   /**
	    * Method called on Error
	    * */
	   @Override
	   public void onError(Context context, String errorId) {
	      if (GaApp.debug) Log.d(TAG, "onError called." + errorId);
	   }

	   @Override
	   protected boolean onRecoverableError(Context context, String errorId) {
	      // log message
	      if (GaApp.debug) Log.d(TAG, "onRecoverableError called." + errorId);
	      // The base class decides whether the error is retried.
	      return super.onRecoverableError(context, errorId);
	   }

	   
	   /**
	    * Only logs. `enableGCM(true)` registers it and `endGCM` unregisters it.
	    */
	   static private final BroadcastReceiver mHandleMessageReceiver =
			    new BroadcastReceiver() {
			        @Override
			        public void onReceive(Context context, Intent intent) {
			        	if(GaApp.debug) Log.i("SH", "BroadcastReceiver :: onReceive");
			        }
			    };

		/**
		 * Clears `_mPushArg` first so an argument from an earlier intent is not replayed. A `uri`
		 * extra is decoded (e.g. `a%2Fb` becomes `a/b`) and opened in a browsable view. If it
		 * cannot be opened, it is only logged. `_mPushID` is not reset, so it keeps its last value
		 * when the `id` extra is absent.
		 */
		public static void checkGCMIntent(Intent intent)
		{
			_mPushArg = null;
			Bundle extras = intent.getExtras();
	        if (extras != null) {
	        	String uri = extras.getString("uri");
	        	if(uri != null)
	        	{
	        		Log.i("SH", "open uri - "+Uri.decode(uri));
	        		try
	        	    {
	        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(uri)));
	        			browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
	        			browserIntent.setComponent(null);
		        		GaApp._myActivity.startActivity(browserIntent);  
	        	    }
	        		catch(Exception e)
	        		{
	        			Log.i("SH", "error uri - "+Uri.decode(uri));
	        		}
	        	}
	        	String arg = extras.getString("arg");
	        	if(arg!=null)
	        	{
	        		_mPushArg = Uri.decode(arg);
	        	}
	        	String id = extras.getString("id");
	        	if(id!=null)
	        	{
	        		_mPushID = id;
	        	}
	        }		
		}
		
		/**
		 * Stores the configuration first, because the report below and later registration read it.
		 * A pending argument is reported to the server and passed to native code, then cleared so
		 * it is delivered once. `enableGCM(true)` runs last, after the gate is open.
		 */
		public static void startGCM(String appName, String gcmURI, String userID, String senderID) {
			if(GaApp.debug) Log.i("SH", "startGCM start");
			mStartGCM = true;
			_myAppName = appName;
			_myUserID = userID;
			_mySenderID = senderID;
			SENDER_ID = senderID;
			_myPushServeURI = gcmURI;
			
			if(_mPushArg!=null)
			{
				reportANBServer(GaApp._myActivity, _mPushID);
				GaJNI.nativePushCB(_mPushArg);
				_mPushArg = null;
			}
			enableGCM(true);
		}
		/**
		 * Does nothing if `startGCM` never ran. `unregisterReceiver` throws
		 * `IllegalArgumentException` when the receiver is not registered, and that exception is
		 * ignored here.
		 */
		public static void endGCM() {
			if(GaApp.debug) Log.i("GCM", "endGCM");
			if(mStartGCM)
			{
				if (mRegisterTask != null) {
					mRegisterTask.cancel(true);
				}
			    try
			    {
			    	GaApp._myActivity.unregisterReceiver(mHandleMessageReceiver);
			    }
			    catch(java.lang.IllegalArgumentException e) {}
			    try
			    {
			    	GCMRegistrar.onDestroy(GaApp._myActivity);
			    }
			    catch(java.lang.IllegalArgumentException e) {}
			}
		}
		
		public static void enableGCM(boolean v) {
			if(GaApp.debug) Log.i("GCM", "enableGCM");
			if(mStartGCM==false)
			{
				if(GaApp.debug) Log.i("GCM", "enableGCM mStartGCM false");
				return;
			}
			// Make sure the device has the proper dependencies.
			
			if(v)
			{
				if(GaApp.debug) Log.i("GCM", "enableGCM 1");
				// Any exception from these device and manifest checks is not caught here and
				// propagates to the caller.
				GCMRegistrar.checkDevice(GaApp._myActivity);
				GCMRegistrar.checkManifest(GaApp._myActivity);
				GaApp._myActivity.registerReceiver(mHandleMessageReceiver, 
				        new IntentFilter("com.syranor.EngineV4s"));
				
				final String regId = GCMRegistrar.getRegistrationId(GaApp._myActivity);
				if(GaApp.debug) Log.i("GCM", "regID - " + regId);
				// An empty id means none is stored, so registration is requested; the result
				// arrives in `onRegistered`.
				if (regId.equals("")) {
					if(GaApp.debug) Log.i("GCM", "Automatically registers application on startup.");
					GCMRegistrar.register(GaApp._myActivity.getApplicationContext(), _mySenderID);
				} 
				else {
					// The task is built and started on the UI thread, while the network call runs
					// in `doInBackground`.
					GaApp._myActivity.runOnUiThread(new Runnable() {
						public void run() {
							mRegisterTask = new AsyncTask<Void, Void, Void>() {
								@Override
									protected Void doInBackground(Void... params) 
								{
									// Both branches call `registerANBServer` and differ only on
									// failure: an already-registered device just logs, otherwise
									// the device is unregistered.
									if (GCMRegistrar.isRegisteredOnServer(GaApp._myActivity)) 
									{
										if(GaApp.debug) Log.i("GCM", "already registered");
										boolean ret = registerANBServer(GaApp._myActivity, regId);
										if(ret==false)
										{
											if(GaApp.debug) Log.i("GCM", "GCM not registered");
										}
									} 
									else 
									{
										if(GaApp.debug) Log.i("GCM", "Try to register again, but not in the UI thread.");
										boolean ret = registerANBServer(GaApp._myActivity, regId);
										if(!ret)
										{
											GCMRegistrar.unregister(GaApp._myActivity);
										}
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									mRegisterTask = null;
								}

							};
							mRegisterTask.execute(null, null, null);
						}
					});
				}
			}
			else
			{
				// Disabling unregisters the device; `onUnregistered` follows through the library.
				GCMRegistrar.unregister(GaApp._myActivity);
			}
			// Set after either branch, so `onMessage` starts or stops posting notifications from
			// here on.
			_mPushEnable = v;
		}
		
		public static boolean isEnableGCM() {
			return _mPushEnable;
		}

}
