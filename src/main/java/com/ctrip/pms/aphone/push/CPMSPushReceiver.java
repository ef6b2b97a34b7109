/*
 * Turns an incoming push broadcast into a system notification. onReceive logs and reads the
 * message extras, then stores the four pipe-separated fields of the ext extra in the
 * LauncherManager singleton. It then posts a notification whose tap opens LauncherActivity
 * carrying the same ext string. Messages without a usable ext are logged but show no notification.
 */
package com.ctrip.pms.aphone.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ctrip.pms.aphone.LauncherActivity;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.LauncherManager;

/**
 * PMS推送服务广播
 */
public class CPMSPushReceiver extends BroadcastReceiver {

	private static final String tag = "MyPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Log.d(tag, "PARAM_PUSH_MSG_ACID = "
					+ intent.getStringExtra("PARAM_PUSH_MSG_ACID"));
			Log.d(tag, "PARAM_PUSH_MSG_MID = "
					+ intent.getStringExtra("PARAM_PUSH_MSG_MID"));
			Log.d(tag, "PARAM_PUSH_MSG_EXPIRED = "
					+ intent.getStringExtra("PARAM_PUSH_MSG_EXPIRED"));
			Log.d(tag, "PARAM_PUSH_MSG_TITLE = "
					+ intent.getStringExtra("PARAM_PUSH_MSG_TITLE"));
			Log.d(tag, "PARAM_PUSH_MSG_BODY = "
					+ intent.getStringExtra("PARAM_PUSH_MSG_BODY"));
			Log.d(tag, "PARAM_PUSH_MSG_EXT = "
					+ intent.getStringExtra("PARAM_PUSH_MSG_EXT"));

			intent.getStringExtra("PARAM_PUSH_MSG_ACID");
			intent.getStringExtra("PARAM_PUSH_MSG_MID");
			intent.getStringExtra("PARAM_PUSH_MSG_EXPIRED");
			String title = intent.getStringExtra("PARAM_PUSH_MSG_TITLE");
			String body = intent.getStringExtra("PARAM_PUSH_MSG_BODY");
			String ext = intent.getStringExtra("PARAM_PUSH_MSG_EXT");

			// A body over 25 characters is cut to its first 24 plus "...", so a 30-character body
			// becomes 27 characters; a 25-character body is kept whole.
			if (body != null && body.length() > 25) {
				body = body.substring(0, 24) + "...";
			}
			
			// Without ext there is nothing to route, so the message produces no notification.
			if (ext == null) {
				return;
			}
			// PushMsgType|PmsHotelId|PmsUserId|PmsOrderId
			String[] extParts = ext.split("\\|");
			// Since split drops trailing empty strings, "a|b|c|" gives only three parts and the
			// message is dropped; parts beyond the fourth are ignored.
			if (extParts.length < 4) {
				return;
			}
			// Double quotes are stripped from each field before it is registered.
			LauncherManager.getInstance().registerPushMsgType(extParts[0].replaceAll("\"", ""));
			LauncherManager.getInstance().registerPmsHotelId(extParts[1].replaceAll("\"", ""));
			LauncherManager.getInstance().registerPmsUserId(extParts[2].replaceAll("\"", ""));
			LauncherManager.getInstance().registerPmsOrderId(extParts[3].replaceAll("\"", ""));
			
			Intent clickIntent = new Intent(context, LauncherActivity.class);
			clickIntent.setAction("com.ctrip.pms.aphone.push.CLICK");
			clickIntent.putExtra("PARAM_PUSH_MSG_EXT", ext);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so a tap carries the latest ext.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon( R.drawable.ic_srm_launcher);
			builder.setAutoCancel(true);
			builder.setTicker(title);
			builder.setContentTitle(title);
			builder.setContentText(body);
			builder.setContentIntent(contentIntent);
			
			Notification notification = builder.build();
			NotificationManager mNManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 0 makes each new push replace the previous notification instead of
			// adding another.
			mNManager.notify(0, notification);
		}
	}
}
