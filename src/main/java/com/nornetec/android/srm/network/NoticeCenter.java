/*
 * Shows and removes one download progress notification under id 889. The first call caches the
 * NotificationManager and a fully configured builder in static fields, so later calls only change
 * the progress and repost it.
 */
package com.nornetec.android.srm.network;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.NotificationCompat;

import com.nornetec.android.srm.R;

public class NoticeCenter {

    private static NotificationManager manager;
    private static NotificationCompat.Builder builder;

    public static void showProgressNotice(Context context,int progress){
        if(manager == null){
            manager= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if(builder == null){
            builder = new NotificationCompat.Builder(context);
            builder.
                    setLargeIcon(((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_srm_launcher)).getBitmap()).
                    setSmallIcon(R.drawable.ic_srm_launcher).
                    setTicker("开始下载").
                    setContentInfo("去呼呼管家").
                    setOngoing(true).
                    setContentTitle("去呼呼管家").
                    setContentText("下载中");
        }
        // The maximum is 100, so progress acts as a percent: a value of 40 fills the bar to 40%.
        builder.setProgress(100, progress, false);
        manager.notify(889,builder.build());
    }
    public static void clearProgressNotice(Context context){
        if(manager == null){
            manager= (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The notice is ongoing, so the user cannot swipe it away; only this cancel by id 889
        // removes it.
        manager.cancel(889);
    }
}
