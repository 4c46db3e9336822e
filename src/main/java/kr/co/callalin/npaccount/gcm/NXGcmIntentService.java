/*
 * Unity variant of the GCM service, running in engine mode so foreground pushes go to a Unity
 * object as meta JSON. notify posts a notification when forwarding fails for non-force messages,
 * and for force messages every time. Foreground local pushes also go to Unity instead of being
 * posted.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.log.NXLog;
import com.unity3d.player.UnityPlayer;

public class NXGcmIntentService extends NXBaseGcmIntentService
{
	public NXGcmIntentService()
	{
		// true selects engine mode in the base class.
		super("NXGcmIntentService", true);
		NXLog.debug("NXGcmNoti : NXGcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		super.onHandleIntent(intent);

		NXLog.debug("NXGcmNoti : Unity onHandleIntent");
	}

	@Override
	protected void notify(NXNotification noti, Bundle extra) {
        NXLog.debug("NXGcmNoti : Unity sendNotification");
        boolean isForce = noti.isForce;
		try
		{
            NXLog.debug("NXGcmNoti : Unity sendMessage");
			UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", noti.metaString);

		}

		catch(UnsatisfiedLinkError e) {
			e.printStackTrace();
			// Non-force fallback only; force messages are posted once after the try, so no path
			// posts twice.
			if (!isForce) {
                sendNotification(this, noti,  extra, true);
            }
		}

		catch(Exception e) {
			e.printStackTrace();
            if (!isForce) {
                sendNotification(this, noti,  extra, true);
            }
		}

		if ( isForce ) {
			sendNotification(this, noti,  extra, true);
		}
	}

	public static void onLocalPush(Context context, Bundle bundle) {
        NXLog.debug("NXGcmNoti : Unity onLocalPush");
		NXNotification msg = new NXNotification(context, bundle);
		// Unlike the base version, a foreground local push reaches Unity only and shows no
		// notification.
		if (isRunningForeground(context)) {
			// foreground 에 있으면
			// Unity 로 메시지를 전달한다.
			NXLog.debug("NXGcmNoti : Unity sendMessage");
			UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", msg.metaString);
		} else {
			// Background 에 있으면
			sendNotification(context, msg, bundle, false);
		}
	}
}
