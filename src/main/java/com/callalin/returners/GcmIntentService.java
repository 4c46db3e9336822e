/*
 * Handles incoming cloud messages and local pushes by routing each one either into the running
 * Unity game or into a system notification. Both onHandleIntent and onLocalPush check whether the
 * app's launcher activity is on top with the screen on. If it is, the bundle is converted to JSON
 * and sent to the NPAccount game object. Otherwise sendNotification posts a notification that
 * opens MainActivity, and a static counter gives every notification its own id.
 */
package com.callalin.returners;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	/**
	 * Next notification id. It is shared by every call in the process and goes back to 1 when the
	 * process restarts.
	 */
	public static int NOTIFICATION_BAR_ID = 1;
	
	public static final String TAG = "returners";
	public static final String PKG_NAME = "com.callalin.returners";  
	static final String largeIconName = "ic_returners";
	static final String smallIconName = "ic_status";    
	static final int notiColor	= 
			Color.argb(255, 45, 147, 189);		
		
	NotificationCompat.Builder builder; 
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		
		// Only non-empty data messages are delivered; other message types and empty bundles are
		// dropped.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				if(isRunningForeground(this)){
					UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", convertBundleToJsonString(extras));
				}else{
					sendNotification(this, extras);
				}
				
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Runs for every intent, handled or not, to release the wakeful state begun by the
		// receiver that started this service.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	
	
	public static void onLocalPush(Context context, Bundle extras) {
		
		if(isRunningForeground(context)){
			UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", convertBundleToJsonString(extras));
		}else{
			Log.i(TAG, "Received a local push");
			sendNotification(context, extras);
		}	
		
	};

	private static void sendNotification(
			Context ctx, Bundle bundle) {
		
		NotificationManager mNotificationManager = 
				(NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Post-increment: the first notification uses id 1 and bumps the counter to 2. The same id
		// is also the PendingIntent request code, so each notification gets its own PendingIntent
		// rather than sharing one.
		int curNotiID = NOTIFICATION_BAR_ID ++; 

		Intent intent = new Intent(ctx, MainActivity.class);
		PendingIntent contentIntent = 
				PendingIntent.getActivity(ctx, curNotiID, intent, 0);

		// getIdentifier looks the drawables up by name at runtime and returns 0 when a name is not
		// found.
		int largeIcon = ctx.getResources()
					.getIdentifier(largeIconName, "drawable", PKG_NAME);
		int smallResId = ctx.getResources()
					.getIdentifier(smallIconName, "drawable", PKG_NAME);
		
		Log.v(TAG, "largeIcon=" + largeIcon + ", smallResId=" + smallResId);
	
		Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), largeIcon);

		NotificationCompat.Builder mBuilder = 
				new NotificationCompat.Builder(ctx)
					.setLargeIcon(bm) 
					.setSmallIcon(smallResId)
					.setColor(notiColor)
					.setAutoCancel(true)
					.setContentTitle(
						ctx.getResources().getString(
								ctx.getResources().getIdentifier(
										"app_name", "string", PKG_NAME )))
					.setStyle(
						new NotificationCompat.BigTextStyle()
						.bigText(bundle.getString("message")))
					.setContentText(bundle.getString("message"));
	
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(curNotiID, mBuilder.build());
	    }
		
		private static String convertBundleToJsonString(Bundle bundle) {
			JSONObject rootObject = new JSONObject();
			
			// A missing meta becomes an empty string, which later fails JSON parsing and is stored
			// as that string.
			String meta = bundle.getString("meta") != null ? bundle.getString("meta") : "";
			String msgType = bundle.getString("msgType");
			String senderNPSN = bundle.getString("senderNPSN");
			String message = bundle.getString("message");
			// Absent keys read as 0 or false.
			int notificationID = bundle.getInt("notificationID");
			boolean repeat = bundle.getBoolean("repeat");
			boolean isLocalPush = bundle.getBoolean("isLocalPush");
			
			try{	
				rootObject.put("msgType", msgType != null ? msgType : "");
				rootObject.put("senderNPSN", senderNPSN != null ? senderNPSN : "");
				rootObject.put("message", message != null ? message : "");
				rootObject.put("notificationID", notificationID);
				rootObject.put("repeat", repeat);
				rootObject.put("isLocalPush", isLocalPush);
				
				// A meta holding a JSON object, e.g. {"a":1}, is nested as an object. Any other
				// text, e.g. abc, is kept as a plain string.
				try{
					JSONObject metaObject = new JSONObject(meta);

					rootObject.put("meta", metaObject);
				}catch(JSONException e){
					rootObject.put("meta", meta);
				}

			}catch(JSONException e){
				e.printStackTrace();
			}

			return rootObject.toString();
		};
		
		/**
		 * The game counts as foreground only when the screen is on and the top task's top activity
		 * has the same class name as the package's launch activity.
		 */
		private static boolean isRunningForeground(Context context){
			if(isScreenOn(context)){
				String className = getMainActivity(context);
				String topClassName = getTopActivity(context);
				
				return className.equals(topClassName);
			}

			return false;
		}
		
		private static boolean isScreenOn(Context context){
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			
			return pm.isScreenOn();
		}
		
		private static String getTopActivityPackageName(Context con) {
			ActivityManager.RunningTaskInfo _run = ((ActivityManager) con
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningTasks(1).get(0);
			ComponentName _comp = _run.topActivity;

			return _comp.getPackageName();
		}
		
		private static String getTopActivity(Context con) {
			ActivityManager.RunningTaskInfo _run = ((ActivityManager) con
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningTasks(1).get(0);
			ComponentName _comp = _run.topActivity;

			return _comp.getClassName();
		}
		
		/**
		 * Resolves the launcher activity class from the package's launch intent.
		 */
		private static String getMainActivity(Context ctx) {
			String pName = ctx.getPackageName();
			
			Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(pName);
			
			String className = launchIntent.getComponent().getClassName();
			
			return className;
		}
}
