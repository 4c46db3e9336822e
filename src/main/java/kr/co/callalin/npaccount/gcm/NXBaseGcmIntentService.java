/*
 * Receives GCM push intents in an IntentService and turns each message bundle into an
 * NXNotification. It then either posts it as a status-bar notification, hands it to an engine
 * hook, or drops it. onHandleIntent initializes the push, request and session singletons if
 * needed, filters by the manifest group type and checks foreground state. It then calls notify or
 * sendNotification, reports receipt and releases the wake lock. Every post draws its id from the
 * static NOTIFICATION_ID counter, and on API 24 and above one group summary is kept under a fixed
 * id. Manifest meta-data supplies the icon, color, group, store URL and summary text, each with a
 * fallback.
 */
package kr.co.callalin.npaccount.gcm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kr.co.callalin.npaccount.NXPActivityLifecycleCallbackManager;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses choose engine mode through the two-argument constructor; engine mode routes
 * foreground messages to the overridable notify hook.
 */
public class NXBaseGcmIntentService extends IntentService
{

	public static final String Version = "1.2.1";

	/**
	 * Extra key under which the whole received bundle is attached to the tap intent, set only for
	 * remote pushes.
	 */
	public final static String TOY_PUSH_CLICK_EVENT_EXTRA 		= "toy_push_click_event_extra";

	/**
	 * Reserved for the group summary; per-message ids start above it.
	 */
	public final static int NOTIFICATION_GROUP_SUMMARY_ID      		= 1;

	/**
	 * Manifest meta-data keys, read through getApplicationMeta; each reader has its own fallback
	 * when a key is absent.
	 */
	public final static String       	KEY_NOTI_ICON       		= "com.callalin.nxgcmnoti.icon";
	public final static String    		KEY_NOTI_COLOR       		= "com.callalin.nxgcmnoti.color";
	public final static String     		KEY_STORE_URL       		= "com.callalin.nxgcmnoti.store.url";
	public final static String    		KEY_NOTI_GROUP       		= "com.callalin.nxgcmnoti.group";
	/**
	 * v2 payloads carry body and title at the bundle top level; v1 payloads carry message at top
	 * level and the subject inside the meta JSON.
	 */
	public final static String    		KEY_V2_MESSAGE       		= "body";
	public final static String    		KEY_MESSAGE       			= "message";
	public final static String    		KEY_TYPE       				= "msgType";
	public final static String    		KEY_SENDER       			= "senderNPSN";
	public final static String    		KEY_OPEN_STORE       		= "openStore";
	public final static String    		KEY_META       				= "meta";
	public final static String    		KEY_FORCE       			= "force";

	/**
	 * Base uid of application processes, subtracted in getForegroundApp to get the per-user app
	 * id.
	 */
	private static final int AID_APP = android.os.Process.FIRST_APPLICATION_UID;

	private static final int AID_USER = 100000;


	/**
	 * Mutable counter shared by every post; starting at 2 keeps the first message off the summary
	 * id, and it restarts at 2 whenever the class is loaded again.
	 */
	public static int NOTIFICATION_ID = NOTIFICATION_GROUP_SUMMARY_ID + 1;
	public static final String KEY_NOTIFICATION_SUMMARY_CONTENT = "com.callalin.nxgcmnoti.summary";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_V2_SUBJECT= "title";


	public NXBaseGcmIntentService()
	{
		super("NXBaseGcmIntentService");
		NXPPushLog.d("NXGcmNoti : NXBaseGcmIntentService");
	}

	/**
	 * With isEngine true, foreground messages go to notify() instead of being dropped or
	 * force-posted.
	 */
	public NXBaseGcmIntentService(String name, boolean isEngine)
	{
		super(name);
		this.isEngine = isEngine;
		NXPPushLog.d("NXGcmNoti : " + name + " / isEngine : " + isEngine);
	}



	NotificationCompat.Builder builder;
	private boolean isEngine = false;

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();

		// Initialization has to come before NXNotification is built, because its constructor reads
		// NXPPush's push service version.
		if (!NXPPush.isIsInitialized()) {
			/// Native Apk 등 NXPApplication 를 등록하지 않은 경우 대한 예외처리
			NXPPush.initialize(this);
			NXToyRequestPostman.getInstance().initialize(this);
			NXToySessionManager.getInstance().initialize(this);
			NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(getApplication());
		}

		NXPPushLog.d("NXGcmNoti : Native onHandleIntent extras:" + extras);

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.

		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Intercept this if it's a regular GCM message and not a special one

				NXNotification msg = new NXNotification(this, extras);

				int msgType = msg.type;
				// With the default group 2: type 0 passes, type 2 passes, and type 3 is dropped.
				if ( msgType > 0 && getNotiGroup(this) != msgType) {
					// 정의된 그룹 type 이 아니면 수신하지 않는다.
					// msgType 이 없으면 무조건 수신.
					NXBaseGcmBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}

				// Computed once so routing and the onPushReceive report see the same foreground
				// state.
				boolean isRunningForeground = isRunningForeground(this);
				if ( isRunningForeground) {
					NXPPushLog.d("NXGcmNoti : Running Foreground");

					// foreground 에 있으면
					if ( isEngine ) {
						// RPG 엔진이면 메시지 핸들러를 호출한다.
						NXPPushLog.d("NXGcmNoti : Engine sendNotification / isEngine : " + isEngine + " extras:" + extras);
						// Engine apps in the foreground get no notification from this class unless
						// the subclass's notify posts one.
						notify(msg, extras);
					} else {
						NXPPushLog.d("NXGcmNoti : Native App");

						// force 인 경우에만 push 를 띄운다.
						if (msg.isForce) {
							sendNotification(this, msg, extras, true);
						}
					}
				} else {
					// Background 에 있으면
					NXPPushLog.d("NXGcmNoti : Background extras: length" + extras.keySet().size() + "  extras:" + extras);
					sendNotification(this, msg, extras, true);
				}

				// Reports the receipt for every accepted message, whether or not a notification
				// was shown. It is skipped only by the type filter's early return, which releases
				// the wake lock itself.
				NXPPush.onPushReceive(this, extras, isRunningForeground);
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		NXBaseGcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// RPG 엔진인 경우 메시지 핸들러 호출 용
	protected void notify(NXNotification msg, Bundle extra) {
		NXPPushLog.d("NXGcmNoti : Call Engine sendNotification");
	}


    /**
     * local push 용
     * @param context
     * @param bundle
     */
	public static void onLocalPush(Context context, Bundle bundle) {
		NXNotification msg = new NXNotification(context, bundle);
		// Put the message into a notification and post it.
		if (isRunningForeground(context)) {
			// foreground 에 있으면
			// local push 는 foreground 에서도 push 를 발생함.
			sendNotification(context, msg, bundle, false);
		} else {
			// Background 에 있으면
			sendNotification(context, msg, bundle, false);
		}

	}

	@SuppressLint("NewApi")
	protected static void sendNotification(Context ctx, NXNotification nxNotification, Bundle bundle, boolean isRemotePush)
	{
		NXPPushLog.d("Context :" + ctx + ", sendNotification notification:" + nxNotification +  ",  bundle:" + bundle + ", isRemotePush:" + isRemotePush);

		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		// Post-increment: the first call uses 2 and leaves 3. The id doubles as the PendingIntent
		// request code, so under FLAG_UPDATE_CURRENT each notification keeps its own extras.
		int curNotiID = NOTIFICATION_ID++;

		Intent intent;
		try
		{


			// doOpenStore is set only by v1 parsing, so v2 remote pushes open the launch activity.
			// A missing store URL also falls back to it.
			if (nxNotification.doOpenStore)
			{
				Uri uri = getStoreUri(ctx);

				if (uri != null)
				{
					intent = new Intent(Intent.ACTION_VIEW, uri);
				}

				else
				{
					intent = new Intent(ctx, Class.forName(getMainActivity(ctx)));
				}
			}

			else
			{
				intent = new Intent(ctx, Class.forName(getMainActivity(ctx)));
			}
		}

		catch (ClassNotFoundException e1)
		{
			e1.printStackTrace();
			return;
		}

        // The launched activity can read the original push payload from this extra.
        if ( isRemotePush ) {
            intent.putExtra(TOY_PUSH_CLICK_EVENT_EXTRA,         bundle);
        }

		PendingIntent contentIntent = PendingIntent.getActivity(ctx, curNotiID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Decoded from the app's launcher icon, independent of the manifest small icon.
		Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), ctx.getApplicationInfo().icon);

		// The same color tints the LED here and, on API 21 and above, the accent color below.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(ctx)
						.setSmallIcon(nxNotification.iconResource)
						.setLargeIcon(icon)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(nxNotification.message))
						.setAutoCancel(true)
						.setLights(nxNotification.color, 1000, 1000)
						.setContentIntent(contentIntent)
						.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
						.setContentTitle(nxNotification.subject)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setContentText(nxNotification.message);


		// The package name is the group key for every message, and the summary uses the same key,
		// so the system bundles them together.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			mBuilder.setGroup(ctx.getPackageName());
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				mBuilder.setCategory(Notification.CATEGORY_RECOMMENDATION).setColor(nxNotification.color);
			} catch (NoSuchMethodError e) {
				NXPPushLog.d("NXGcmNoti : current android-support-v4.jar is not included setColor Methods. upgrade v4 jar file.");
			}
		}

		Notification noti = mBuilder.build();
		// Posted before the summary update so the active-notification count already includes this
		// message.
		mNotificationManager.notify(curNotiID, noti);

		// Summary failures are logged and ignored; the message notification is already shown.
		try {
			updateNotificationSummary(mNotificationManager, nxNotification, ctx);
		} catch (Exception e) {
			NXPPushLog.d("NXGcmNoti : Current android SDK version is not included setGroupSummary Methods.");
		}

	}

	/**
	 * On API 24+, one active message gives a count of 1 and cancels any summary. A second message
	 * gives 2 and posts or replaces the summary under id 1. Below API 24 nothing happens.
	 */
	protected static void updateNotificationSummary(NotificationManager mNotificationManager, NXNotification nxnoti, Context ctx)
	{
		if(Build.VERSION.SDK_INT >= 24 )
		{
			int validNotificationCount = validNotificationCount(mNotificationManager, NOTIFICATION_GROUP_SUMMARY_ID);

			// 자신의 그룹 노티피케이션을 빼고 노티피케이션이 2개 이상일 때만 요약 노티피케이션을 띄운다.
			if(validNotificationCount > 1)
			{

				// Manifest summary text, or ApplicationInfo.name when it is not configured.
				String notificationContent = getNotificationSummaryContent(ctx);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
						.setSmallIcon(nxnoti.iconResource)
						.setStyle(new NotificationCompat.BigTextStyle().setSummaryText(notificationContent))
						.setGroup(ctx.getPackageName())
						.setGroupSummary(true);


				Notification notification = builder.build();

				mNotificationManager.notify(NOTIFICATION_GROUP_SUMMARY_ID, notification);
			}

			else
			{
				mNotificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
			}
		}
	}

	/**
	 * Counts this app's active notifications minus the summary if present. Below API 24 it returns
	 * -1, so callers neither post nor cancel.
	 */
	private static int validNotificationCount(NotificationManager notificationManager, int groupId)
	{
		int numberOfNotifications = -1;

		if (Build.VERSION.SDK_INT > 23)
		{
			StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

			numberOfNotifications = activeNotifications.length;

			for (StatusBarNotification notification : activeNotifications)
			{
				if (notification.getId() == groupId)
				{
					numberOfNotifications--;

					break;
				}
			}
		}

		return numberOfNotifications;
	}

	/**
	 * Removes the summary once no message notifications remain (count 0); the -1 returned below
	 * API 24 leaves everything alone.
	 */
	public static void verifyNotificationGroup(Context context)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int validNotificationCount = validNotificationCount(notificationManager, NOTIFICATION_GROUP_SUMMARY_ID);

		if (validNotificationCount == 0)
		{
			notificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
		}
	}

	/**
	 * Like the counter use in sendNotification, but skips the summary id. Starting from 2, the
	 * counter reaches 1 only after int wrap-around.
	 */
	private int getNewNotificationId()
	{
		int notificationId = NOTIFICATION_ID++;

		if (notificationId == NOTIFICATION_GROUP_SUMMARY_ID)
		{
			notificationId = NOTIFICATION_ID++;
		}

		return notificationId;
	}

	/**
	 * Parsed view of one push bundle: meta JSON into metaMap, manifest color and icon, then
	 * message, subject and flags according to the payload layout.
	 */
	protected static class NXNotification {

		public int type							= 0;
		public int iconResource					= 0;
		public int color						= 0;
		public Spanned message					= null;
		public Spanned subject					= null;
		public boolean isForce					= false;
		public boolean doOpenStore				= false;
		public String metaString				= "";
		public long sender						= 0;
		public HashMap<String, Object> metaMap	= null;


		public NXNotification(Context ctx, Bundle bundle)
		{
			// May be null when the bundle has no meta; the Unity subclass forwards it unchanged.
			metaString	= bundle.getString(KEY_META);
			sender		= getLongFormMetaObj(bundle.get(KEY_SENDER));

			metaMap = new HashMap<String, Object>();

			// Malformed meta JSON is logged and leaves metaMap empty, so force, openStore and
			// subject take their defaults.
			if (NXStringUtil.isNotNull(metaString))
			{
				try
				{
					JSONObject metaJs = new JSONObject(metaString);

					Iterator<?> keys = metaJs.keys();

					while( keys.hasNext() )
					{
						String key = (String)keys.next();

						try
						{
							Object value = metaJs.get(key);
							// Values keep the types JSONObject.get returns, such as Boolean,
							// Integer or String.
							metaMap.put(key, value);
						}

						catch(JSONException e)
						{
							e.printStackTrace();
						}
					}

				}

				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			// Set before the layout split so both v1 and v2 share the manifest color and icon.
			color = getNotiColor(ctx);
			iconResource = getNotiIconResource(ctx);

			boolean isLocalPush 				= bundle.getBoolean("isLocalPush", false);
			if ( isLocalPush ) {
				/// local push
				selectiveInitializeV1(ctx, bundle);
			} else {
			    int pushVersion = NXPPush.getPushServiceVersion();
                NXPPushLog.d("push version:" + pushVersion);
			    // Any service version other than 2 falls back to the v1 layout.
			    if ( pushVersion == 2) {
                    selectiveInitializeV2(ctx, bundle);
                } else {
                    selectiveInitializeV1(ctx, bundle);
                }
			}
		}



		@SuppressWarnings("deprecation")
        private Spanned fromHtml(String message) {
            Spanned spannedResult;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spannedResult = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spannedResult = Html.fromHtml(message);
            }
	        return spannedResult;
        }


		private void selectiveInitializeV1(Context ctx, Bundle bundle) {
			String msg = bundle.getString(KEY_MESSAGE);
			if(msg == null)
			{
				// A missing message becomes empty text rather than null.
				msg = "";
			}
			this.message = fromHtml(msg);

			// msgType may arrive as a String or an Integer; anything else gives 0, which passes
			// the group filter.
			this.type = getIntFromMetaObj(bundle.get(KEY_TYPE));

			Boolean isForce = (Boolean) metaMap.get(KEY_FORCE);
			this.isForce = (isForce != null && isForce.booleanValue());

			Boolean doOpenStore = (Boolean) metaMap.get(KEY_OPEN_STORE);
			this.doOpenStore = (doOpenStore != null && doOpenStore.booleanValue());

			// Without a subject in meta, the title falls back to the app label.
			if ( metaMap.containsKey(KEY_SUBJECT)) {
				this.subject = fromHtml((String) metaMap.get(KEY_SUBJECT));
			} else {
				this.subject = new SpannableString(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
			}
		}

		/**
		 * v2 leaves type at 0, so v2 messages pass the group filter, and it never sets isForce or
		 * doOpenStore.
		 */
		private void selectiveInitializeV2(Context ctx, Bundle bundle) {
			String msg = bundle.getString(KEY_V2_MESSAGE);
			if(msg == null)
			{
				msg = "";
			}
			this.message = fromHtml(msg);

			if ( bundle.containsKey(KEY_V2_SUBJECT) ) {
				this.subject = fromHtml(bundle.getString(KEY_V2_SUBJECT));
			} else {
				this.subject = new SpannableString(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
			}
		}

		@SuppressWarnings("deprecation")
		private int getNotiColor(Context ctx)
		{
			Bundle meta;

			if((meta = getApplicationMeta(ctx)) != null)
			{
				Object colorRObj = meta.get(KEY_NOTI_COLOR);

				if(colorRObj != null)
				{
					return (Integer) colorRObj;
				}

				else
				{
					NXPPushLog.d("NXGcmNoti : Missing " + KEY_NOTI_COLOR + " value in " + "AndroidManifest.xml");
				}
			}

			return android.graphics.Color.parseColor("#ff0aa0d2");
		}

		@SuppressWarnings("deprecation")
		private int getNotiIconResource(Context ctx)
		{
			Bundle meta;

			if((meta = getApplicationMeta(ctx)) != null)
			{
				Object iconRObj = meta.get(KEY_NOTI_ICON);

				if(iconRObj != null)
				{
					return (Integer) iconRObj;
				}

				else
				{
                    NXPPushLog.d("NXGcmNoti : Missing " + KEY_NOTI_ICON + " value in " + "AndroidManifest.xml");
				}
			}

			return ctx.getApplicationInfo().icon;
		}

		/**
		 * "5" gives 5, Integer 5 gives 5, and null or any other type gives 0.
		 */
		private int getIntFromMetaObj(Object meta)
		{
			int intMeta = 0;

			if(meta != null)
			{
				if(meta.getClass().equals(String.class))
				{
					intMeta = Integer.parseInt((String)meta);
				}

				else if(meta.getClass().equals(Integer.class))
				{
					intMeta = (Integer) meta;
				}
			}

			return intMeta;
		}


		/**
		 * Strings are parsed; any other non-null value is cast to Long.
		 */
		private long getLongFormMetaObj(Object meta)
		{
			long longMeta = 0;

			if(meta != null)
			{
				if(meta.getClass().equals(String.class))
				{
					longMeta = Long.parseLong((String)meta);
				}

				else
				{
					longMeta = (Long) meta;
				}
			}

			return longMeta;
		}
	}

	/**
	 * onHandleIntent drops typed messages whose type differs from this value; without a manifest
	 * entry the group is 2.
	 */
	protected static int getNotiGroup(Context ctx)
	{
		Bundle meta;

		if((meta = getApplicationMeta(ctx)) != null)
		{
			Object groupRObj = meta.get(KEY_NOTI_GROUP);

			if(groupRObj != null)
			{
				return (Integer) groupRObj;
			}

			else
			{
                NXPPushLog.d("NXGcmNoti : Missing " + KEY_NOTI_GROUP + " value in " + "AndroidManifest.xml");
			}
		}

		return 2;
	}

	private static String getNotificationSummaryContent(Context ctx)
	{
		Bundle meta;

		if((meta = getApplicationMeta(ctx)) != null)
		{
			Object summaryObj = meta.get(KEY_NOTIFICATION_SUMMARY_CONTENT);

			if(summaryObj != null)
			{
				return (String)summaryObj;
			}

			else
			{
                NXPPushLog.d("NXGcmNoti : Missing " + KEY_NOTIFICATION_SUMMARY_CONTENT + " value in " + "AndroidManifest.xml");
			}
		}

		return ctx.getApplicationInfo().name;
	}

	/**
	 * Returns null when no store URL is configured, and sendNotification then opens the launch
	 * activity.
	 */
	private static Uri getStoreUri(Context ctx)
	{
		Bundle meta;

		if((meta = getApplicationMeta(ctx)) != null)
		{
			Object urlRObj = meta.get(KEY_STORE_URL);

			if(urlRObj != null)
			{
				return Uri.parse((String)urlRObj);
			}

			else
			{
                NXPPushLog.d("NXGcmNoti : Missing " + KEY_STORE_URL + " value in " + "AndroidManifest.xml");
			}
		}

		return null;
	}


	/**
	 * Gives the launcher activity's class name, which serves as the notification target and, below
	 * API 21, as the foreground check's comparison.
	 */
	private static String getMainActivity(Context ctx)
	{
		String pName = ctx.getPackageName();

		Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(pName);

		String className = launchIntent.getComponent().getClassName();

		return className;
	}

	/**
	 * Returns null if the package lookup fails or no meta-data is declared; every manifest reader
	 * checks for that.
	 */
	private static Bundle getApplicationMeta(Context ctx)
	{
		Bundle meta = null;

		try
		{
			meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
		}

		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return meta;
	}

	/**
	 * A screen that is off counts as background. On API 21+ process importance decides. Older
	 * versions compare the top task activity with the launcher activity, so any other activity of
	 * this app on top counts as background.
	 */
	protected static boolean isRunningForeground (Context context) {

		NXPPushLog.d("build version:" + Build.VERSION.SDK_INT );


        boolean isScreenOn = isScreenOn(context);
        if ( !isScreenOn) {
            // 스크린이 off 상태인 경우 백그라운드를 의미한다.
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= 21 ) {
                return isRunningForegroundOverLolipop(context);
            } else {
                return getMainActivity(context).equals(getTopActivity(context));
            }
        }
	}

    @SuppressLint("NewApi")
    public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn ;
        if (Build.VERSION.SDK_INT >= 20) {
            // API 20 이상
            screenOn = pm.isInteractive();
        } else {
            // API 20 미만
            screenOn = pm.isScreenOn();
        }

        return screenOn;
    }

	/**
	 * True when any foreground-importance process lists this package. The break leaves only the
	 * package loop, so scanning goes on without changing a true result.
	 */
	public static boolean isRunningForegroundOverLolipop (Context context) {
		boolean result = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> taskInfo = am.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo processInfo: taskInfo){
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				for (String activePackageName : processInfo.pkgList) {

					String pkg = context.getPackageName();
                    if (activePackageName.equals(pkg)) {
                        result = true;
                        break;
                    }
				}
			}
		}
		return result;
	}

    /**
     * Returns an empty string when no task info is available or a SecurityException occurs, which
     * makes the comparison in isRunningForeground false.
     */
    public static String getTopActivity(Context context){
        // 현재 실행되고 있는 task 의 최상위 Activity 이름을 추출해 냅니다.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String activityName = "";
        try {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo != null) {
                if (taskInfo.size() >0) {
                    ComponentName topActivity = taskInfo.get(0).topActivity;
                    activityName = topActivity.getClassName();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return activityName;
    }

	/**
	 * Scans numeric /proc entries and returns the command line of the app process with the lowest
	 * oom_score. It skips background-policy cgroups, systemui, uids 1000 to 1038 and nonzero
	 * oom_score_adj. Returns null if no process qualifies.
	 */
	private static String getForegroundApp() {
		File[] files = new File("/proc").listFiles();
		int lowestOomScore = Integer.MAX_VALUE;
		String foregroundProcess = null;

		for (File file : files) {
			if (!file.isDirectory()) {
				continue;
			}

			int pid;
			try {
				pid = Integer.parseInt(file.getName());
			} catch (NumberFormatException e) {
				continue;
			}

			try {
				String cgroup = read(String.format("/proc/%d/cgroup", pid));
				String[] lines = cgroup.split("\n");

				// Only processes with exactly two cgroup lines are checked: the first as the cpu
				// line, the second as cpuacct.
				if (lines.length != 2) {
					continue;
				}

				String cpuSubsystem = lines[0];
				String cpuaccctSubsystem = lines[1];



				if (!cpuaccctSubsystem.endsWith(Integer.toString(pid))) {
					// not an application process
					continue;
				}

				if (cpuSubsystem.endsWith("bg_non_interactive")) {
					// background policy
					continue;
				}

				String cmdline = read(String.format("/proc/%d/cmdline", pid));

				if (cmdline.contains("com.android.systemui")) {
					continue;
				}

				// Example: "2:cpuacct:/uid_10057/pid_1234" splits to "/uid_10057/pid_1234", then
				// "uid_10057", giving 10057.
				int uid = Integer.parseInt(
						cpuaccctSubsystem.split(":")[2].split("/")[1].replace("uid_", ""));

				if (uid >= 1000 && uid <= 1038) {
					// system process
					continue;
				}

				// Example: uid 1110057 gives appId 1100057; the loop subtracts 100000 eleven
				// times, leaving appId 57 and userId 11.
				int appId = uid - AID_APP;
				int userId = 0;
				// loop until we get the correct user id.
				// 100000 is the offset for each user.
				while (appId > AID_USER) {
					appId -= AID_USER;
					userId++;
				}

				if (appId < 0 ) {
					continue;
				}

				File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
				if (oomScoreAdj.canRead()) {
					int oomAdj = Integer.parseInt(read(oomScoreAdj.getAbsolutePath()));
					if (oomAdj != 0) {
						continue;
					}
				}

				// The lowest score wins; on a tie the first process seen is kept.
				int oomscore = Integer.parseInt(read(String.format("/proc/%d/oom_score", pid)));
				if (oomscore < lowestOomScore) {
					lowestOomScore = oomscore;
					foregroundProcess = cmdline;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return foregroundProcess;
	}

	/**
	 * Reads the whole file, joining lines with '\n' and adding no trailing newline.
	 */
	private static String read(String path) throws IOException {
		StringBuilder output = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		output.append(reader.readLine());
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			output.append('\n').append(line);
		}
		reader.close();
		return output.toString();
	}

	/**
	 * Returns false only when a cgroup line ends with bg_non_interactive; any read failure counts
	 * as foreground.
	 */
	private static boolean isMyProcessInTheForeground() {
		boolean result = false;
		try{
			int pid = android.os.Process.myPid();
			String cgroup = read(String.format(Locale.getDefault(),"/proc/%d/cgroup",pid));
			NXPPushLog.d("cGroup:" + cgroup);

			if (cgroup != null) {
				String[] lines = cgroup.split("\n");
				for (String s : lines) {
					if (s.endsWith("bg_non_interactive")) {
						return result;
					}
				}
				result = true;
			}
		}catch(Exception e){
			result = true;
			e.printStackTrace();
		}

		return result;
	}

}
