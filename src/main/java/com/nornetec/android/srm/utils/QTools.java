/*
 * Static helpers used across the app: picking the server base address, reading device, screen and
 * version facts, checking network state, building file paths, deleting files recursively,
 * launching external map apps and opening the web container. Most navigation runs through here:
 * openBoot reads the login flag and the stored tab page name from SharepreferenceManager and picks
 * a page path, then openWebView prefixes that path with getBaseUrl and starts WebActivity. The
 * environment string resource decides release versus beta in both getBaseUrl and isRelease.
 */
package com.nornetec.android.srm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nornetec.android.srm.HyBird;
import com.nornetec.android.srm.LogTools;
import com.nornetec.android.srm.R;
import com.ctrip.pms.aphone.MyApplication;
import com.nornetec.android.srm.WebActivity;
import com.nornetec.android.srm.adapter.MapAppAdapter;
import com.nornetec.android.srm.update.VersionDataResult;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xwalk.core.XWalkView;

public class QTools {

    /**
     * Returns the server root with no trailing slash. When the environment resource is "0", the
     * fixed release address wins over any stored "serverUrl". Otherwise the stored value is used,
     * and an empty or missing one falls back to the beta address, because getString returns "" for
     * a missing key.
     */
    public static String getBaseUrl(Context context){
        String serverUrl = SharepreferenceManager.getString(context,"serverUrl");
        String isBeta = context.getString(R.string.environment);
        if ("0".equals(isBeta)){
            serverUrl = "https://new.srm-server.example";
        }else if(TextUtils.isEmpty(serverUrl)){
            serverUrl = "http://beta.srm-server.example";
        }

        if(serverUrl.endsWith("/")){
            serverUrl = serverUrl.substring(0, serverUrl.length() -1);
        }
        return serverUrl;
    }

    /**
     * The returned path always ends with "/". The app's external files directory is created if it
     * does not exist. When the system returns null for it, the path is built by hand under the
     * external storage root and that directory is not created here.
     */
    public static String getStorePath(Context context){
        String storeDir = null;
        File file = context.getExternalFilesDir(null);
        if (file == null) {
            storeDir = Environment.getExternalStorageDirectory()+"/Android/data/com.nornetec.android.srm/files/";
        } else {
            if (!file.exists()) {
                file.mkdirs();
            }
            storeDir = file.toString() + "/";
        }
        return  storeDir;
    }
    /**
     * Returns the "srm" folder under internal storage, or "" when context is null; the folder
     * itself is not created.
     */
    public static String getCachePath(Context context){
        String path = "";
        if(context!=null)
            path=context.getFilesDir().getAbsolutePath()+"/srm";
        return  path;
    }

    /**
     * 根据手机分辨率从DP转成PX
     * @param context
     * @param dp
     * @return
     */
    public static int dip2px(Context context, int dp) {
        // The cast truncates, so a density of 1.5 and 3 dp gives 4.5, which is returned as 4.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * dp);
    }

    /**
     *
     * 获取textview的长度
     */
    public static float getTextViewLength(Paint p, String str){
        //得到使用该paint写上text的时候,像素为多少
        float textLength = p.measureText(str);
        // The width comes from the paint's own text size and typeface, not from any view, so the
        // caller must set up p before measuring.
        return textLength;
    }

    /**
     * Returns true only when there is an active network, it is connected, and its type name is
     * exactly "WIFI". No active network, or a mobile or other transport, gives false.
     */
    public static boolean isWifiState(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetInfo != null && activeNetInfo.isConnected() && "WIFI".equals(activeNetInfo.getTypeName())){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Lists every activity that can handle a plain "geo:" view intent in the default category,
     * minus the com.sogou.map.android.maps package. If the query throws, the list stays empty, so
     * callers get an empty list and never null.
     */
    public static List<ResolveInfo> getMapApps() {
        List<ResolveInfo> mApps = new ArrayList<>();
        List<ResolveInfo> finalApps = new ArrayList<>();
        try{
            Uri mUri = Uri.parse("geo:");
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            mIntent.addCategory("android.intent.category.DEFAULT");
            mApps = MyApplication.getContext().getPackageManager().queryIntentActivities(mIntent, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mApps!=null){
            for(int i=0;i<mApps.size();i++){
                if(!"com.sogou.map.android.maps".equals(mApps.get(i).activityInfo.packageName)){
                    finalApps.add(mApps.get(i));
                }
            }
        }
        return finalApps;
    }

    /**
     * Shows a list of installed map apps and opens the one the user picks at the given point. Each
     * point string has the form "a,b". A toast is shown instead when no map app is found or when
     * all three points are empty.
     */
    public static void showMapAppsDialog(final Context context, final String address, final String baiduPoint, final String googlePoint, final String sogouPoint){
        final List<ResolveInfo> resolveInfoList = QTools.getMapApps();
        if(resolveInfoList==null ||resolveInfoList.size()==0){
            Toast.makeText(context,"您的手机上没有地图应用，请安装地图应用后重试！",Toast.LENGTH_SHORT).show();
        }else if((TextUtils.isEmpty(baiduPoint)&&TextUtils.isEmpty(googlePoint)&&TextUtils.isEmpty(sogouPoint))){
            Toast.makeText(context,"地图坐标不能为空",Toast.LENGTH_SHORT).show();
        }else{
            final android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
            final android.support.v7.app.AlertDialog dialog;
            ListView listView = new ListView(context);
            listView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            //去除没有对应坐标的地图应用
            List<ResolveInfo> delresolveInfoList = new ArrayList<>();
            // Matches are collected first and removed after both loops, because removing from
            // resolveInfoList inside a for-each loop would throw ConcurrentModificationException.
            // Only the first match for each package is taken.
            if(TextUtils.isEmpty(baiduPoint)){
                for(ResolveInfo resolveInfo:resolveInfoList){
                    if("com.baidu.BaiduMap".equals(resolveInfo.activityInfo.packageName)){
                        delresolveInfoList.add(resolveInfo);
                        break;
                    }
                }
            }
            if(TextUtils.isEmpty(sogouPoint)){
                for(ResolveInfo resolveInfo:resolveInfoList){
                    if("com.sogou.map.android.maps".equals(resolveInfo.activityInfo.packageName)){
                        delresolveInfoList.add(resolveInfo);
                        break;
                    }
                }
            }
            // The adapter and the click handler share this one list, so a row position in the list
            // view is also its index here.
            resolveInfoList.removeAll(delresolveInfoList);
            MapAppAdapter mapAppAdapter = new MapAppAdapter(context,resolveInfoList);
            listView.setAdapter(mapAppAdapter);
            dialogBuilder.setView(listView);
            // The dialog is created before the listener is attached so the final local can be
            // captured and dismissed from inside onItemClick.
            dialog = dialogBuilder.create();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(position<resolveInfoList.size()){
                        ResolveInfo resolveInfo = resolveInfoList.get(position);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        try {
                            // The com.baidu.BaiduMap and com.autonavi.minimap branches read a
                            // point as "longitude,latitude": index 1 goes into the latitude slot.
                            // For example, "121.47,31.23" becomes location=31.23,121.47.
                            if("com.baidu.BaiduMap".equals(resolveInfo.activityInfo.packageName)){
                                String []point = baiduPoint.split(",");
                                intent=Intent.parseUri("intent://map/marker?location="
                                        +point[1]+","+point[0]+"&title=门店位置&zoom=20&content="+address+"&src=示例平台|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                                context.startActivity(intent);
                            }else if("com.autonavi.minimap".equals(resolveInfo.activityInfo.packageName)){
                                String []point = googlePoint.split(",");
                                Intent intent0 = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("androidamap://viewMap?sourceApplication=示例应用&poiname="
                                                +address+"&lat="
                                                +point[1]+"&lon="+point[0]+"&dev=0"));
                                intent0.setPackage("com.autonavi.minimap");
                                intent0.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                                context.startActivity(intent0);
                            }else if("com.sogou.map.android.maps".equals(resolveInfo.activityInfo.packageName)){
                                // The sogouPoint parts are used in the order given, point[0] then
                                // point[1], with no swap.
                                String []point = sogouPoint.split(",");
                                Uri mUri = Uri.parse("geo:"+point[0]+","+point[1]+"?q="+address);
                                intent.setData(mUri);
                                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                                context.startActivity(intent);
                            }else{
                                // Any other map app gets a standard geo URI built from googlePoint
                                // with its parts swapped so latitude comes first. If googlePoint
                                // is empty, nothing is launched but the dialog still closes.
                                if(!TextUtils.isEmpty(googlePoint)) {
                                    String []point = googlePoint.split(",");
                                    Uri mUri = Uri.parse("geo:"+point[1]+","+point[0]+"?q="+address);
                                    intent.setData(mUri);
                                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                                    context.startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            // A point with no comma makes point[1] throw inside the try. That
                            // exception, like a failing parseUri or startActivity, is only
                            // printed, and the dialog is dismissed regardless.
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }

    }


    /**
     * 获取版本号(内部识别号)
     * @return
     */
    public static int getVersionCode(Context mcontext) {
        // Stays 0 if the package lookup throws NameNotFoundException.
        int versionCode = 0;
        PackageManager packageMgr = mcontext.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageMgr.getPackageInfo(mcontext.getPackageName(),
                    0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取手机型号
     */
    public static String getModel(){
        // Joins brand, manufacturer and model with "-".
        return Build.BRAND+"-"+Build.MANUFACTURER+"-"+Build.MODEL;
    }

    /**
     * 获取手机系统版本号
     */
    public static String getOSVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取应用版本号
     */
    public static String getAppVersion(Context context){
        // The literal "unknow" is returned unchanged when the lookup fails.
        String version = "unknow";
        try {
            PackageManager packageMgr = context.getPackageManager();
            PackageInfo packInfo = null;
            packInfo = packageMgr.getPackageInfo(context.getPackageName(),
                    0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取deviced
     */
    public static String getDeviceId(Context context) {
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission and can throw
        // SecurityException. Any exception is caught, so deviceId stays "" and the time-based
        // fallback below takes over; a null return is handled the same way.
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId =  tm.getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
        }

        //取毫秒值，长度不足15位时补0
        if(TextUtils.isEmpty(deviceId)){
            Calendar calendar = Calendar.getInstance();
            deviceId = calendar.getTimeInMillis()+"";
            // The fallback is the current time in milliseconds, brought to length 15. A 13-digit
            // count gets two "0"s appended, and a value longer than 15 digits is cut to its first
            // 14 characters.
            if(deviceId.length()>15){
                deviceId = deviceId.substring(0,14);
            }else if(deviceId.length()<15){
                int num = 15-deviceId.length();
                for (int i = 0 ;i<num;i++){
                    deviceId +="0";
                }
            }
        }
        return deviceId;
    }

    /**
     * 获取DPI
     * @param context
     * @return
     */
    public static String getDpi(Context context)
    {
        // Returns "default" when no WindowManager is available, "" when the reflective call fails,
        // and otherwise densityDpi as text, such as "480".
        String dpi = "default";
        WindowManager wm;
        try {
            wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            if (wm == null){
                return dpi;
            }
        } catch (Exception ignored) {
            return dpi;
        }
        Display display = wm.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();

        try {
            // Display.getRealMetrics is looked up by name through reflection, so a device that
            // lacks it ends in the catch below rather than crashing.
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi =  "" + dm.densityDpi;
        } catch (Exception ex) {
            ex.printStackTrace();
            dpi = "";
        }
        return dpi;
    }

    /**
     * 获取屏幕尺寸
     * @param context
     * @return
     */
    public static String getSize(Context context) {
        int SCREEN_WIDTH = 0;
        int SCREEN_HEIGHT = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            wm.getDefaultDisplay().getMetrics(dm);

            // The larger side is always reported first, whatever the orientation: a portrait 1080
            // by 1920 screen returns "1920*1080". If anything fails, the result is "0*0".
            if (dm.widthPixels > dm.heightPixels) {
                SCREEN_WIDTH = dm.widthPixels;
                SCREEN_HEIGHT = dm.heightPixels;
            }
            else {
                SCREEN_WIDTH = dm.heightPixels;
                SCREEN_HEIGHT = dm.widthPixels;
            }
        } catch (Exception ignored) {

        }
        return SCREEN_WIDTH + "*" + SCREEN_HEIGHT;
    }

    /**
     * 获取屏幕高度
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context){
        // getMetrics reports the height for the current orientation; the result is 0 if any call
        // fails.
        int SCREEN_HEIGHT = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            wm.getDefaultDisplay().getMetrics(dm);

            SCREEN_HEIGHT = dm.heightPixels;
        }catch (Exception e){
            e.printStackTrace();
        }
        return SCREEN_HEIGHT;
    }

    /**
     * 获取屏幕宽度
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context){
        // The width follows the current orientation just as in getScreenHeight, and is 0 if any
        // call fails.
        int SCREEN_WIDTH = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            wm.getDefaultDisplay().getMetrics(dm);

            SCREEN_WIDTH = dm.widthPixels;
        }catch (Exception e){
            e.printStackTrace();
        }
        return SCREEN_WIDTH;
    }

    /**
     * 判断网络是否可以
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // Uses isAvailable, which does not require the network to be connected. A null context, no
        // active network, or an exception all give false.
        boolean isenable = false;
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    isenable = networkInfo.isAvailable();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return isenable;
    }

    /**
     * 删除文件
     * @param file
     */
    public static void deleteFile(File file){
        // Deletes depth first: a directory is removed only after its children, because File.delete
        // fails on a non-empty directory. Delete results are ignored, so a child that cannot be
        // removed silently leaves its parents in place.
        if (file == null){
            return;
        }
        if (file.isFile()){
            file.delete();
            return;
        }

        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            // A null from listFiles, which signals an I/O error, is treated like an empty
            // directory and a delete is simply attempted.
            if (childFiles == null || childFiles.length == 0){
                file.delete();
                return;
            }
            for (File childFile : childFiles){
                deleteFile(childFile);
            }
            file.delete();
        }
    }

    /**
     * 打开开机页面
     * @param context
     */
    public static void openBoot(Activity context){
        // A logged-in user goes to the page named by "tab_config"; for example, "home" opens
        // /srm_hy/html/home.html. A logged-in user with an empty config gets nothing opened, and
        // anyone else gets the login page.
        boolean isLogin = SharepreferenceManager.getBoolean(context,"is_logined");
        if(isLogin){
            String config = SharepreferenceManager.getString(context,"tab_config");
            if(!TextUtils.isEmpty(config)){
                LogTools.print("openBoot:"+"返回:/srm_hy/html/"+config+".html");
                QTools.openWebView(context, "/srm_hy/html/"+config+".html");
            }
        }else{
            LogTools.print("openBoot:"+"返回:"+"\"/srm_hy/html/login.html\"");
            QTools.openWebView(context, "/srm_hy/html/login.html");
        }
    }

    /**
     * 打开开机页面携带参数
     * @param context
     */
    public static void openBoot(Activity context,Map<String,String> params){
        // Makes the same page choice but forwards params as intent extras. params.toString() in
        // the log lines means params must not be null.
        boolean isLogin = SharepreferenceManager.getBoolean(context,"is_logined");
        if(isLogin){
            String config = SharepreferenceManager.getString(context,"tab_config");
            if(!TextUtils.isEmpty(config)){
                LogTools.print("openBoot:"+"参数:"+params.toString()+" 返回:/srm_hy/html/"+config+".html");
                QTools.openWebView(context, "/srm_hy/html/"+config+".html",params);
            }
        }else{
            LogTools.print("openBoot:"+"参数:"+params.toString()+" 返回:"+"\"/srm_hy/html/login.html\"");
            QTools.openWebView(context, "/srm_hy/html/login.html",params);
        }
    }

    /**
     * Context variant with no logging and no transition override or activity cleanup. intentFlag
     * is passed through to openWebView, where 0 adds no flag.
     */
    public static void openBoot(Context context,Map<String,String> params,int intentFlag){
        boolean isLogin = SharepreferenceManager.getBoolean(context,"is_logined");
        if(isLogin){
            String config = SharepreferenceManager.getString(context,"tab_config");
            if(!TextUtils.isEmpty(config)){
                QTools.openWebView(context, "/srm_hy/html/"+config+".html",params,intentFlag);
            }
        }else{
            QTools.openWebView(context, "/srm_hy/html/login.html",params,intentFlag);
        }
    }

    /**
     * 打开webview页面
     */
    public static void openWebView(Activity context,String url){
        Intent intent = new Intent(context,WebActivity.class);
        intent.putExtra("url",QTools.getBaseUrl(context)+url);
        context.startActivity(intent);
        context.overridePendingTransition(0,0);
        ActivityManager.cleanOther(context);
    }

    /**
     * 打开webview页面携带参数
     */
    public static void openWebView(Activity context,String url,Map<String,String> param){
        Intent intent = new Intent(context,WebActivity.class);
        intent.putExtra("url",QTools.getBaseUrl(context)+url);
        // Each entry becomes a String extra. An entry keyed "url" would replace the url extra set
        // above, because putExtra with the same key overwrites.
        if (param != null && param.size()> 0) {
            Set<Map.Entry<String, String>> entrySet = param.entrySet();
            for (Map.Entry<String, String> entry: entrySet) {
                intent.putExtra(entry.getKey(),entry.getValue());
            }
        }
        context.startActivity(intent);
        context.overridePendingTransition(0,0);
        ActivityManager.cleanOther(context);
    }

    public static void openWebView(Context context,String url,int intentFlag){
        Intent intent = new Intent(context,WebActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context; this parameter is how callers supply it, and 0 adds nothing.
        if(intentFlag!=0)
            intent.addFlags(intentFlag);
        intent.putExtra("url",QTools.getBaseUrl(context)+url);
        context.startActivity(intent);
    }
    /**
     * Combines the flag handling of the variant above with copying param entries into extras.
     */
    public static void openWebView(Context context,String url,Map<String,String> param,int intentFlag){
        Intent intent = new Intent(context,WebActivity.class);
        if(intentFlag!=0)
            intent.addFlags(intentFlag);
        intent.putExtra("url",QTools.getBaseUrl(context)+url);
        if (param != null && param.size()> 0) {
            Set<Map.Entry<String, String>> entrySet = param.entrySet();
            for (Map.Entry<String, String> entry: entrySet) {
                intent.putExtra(entry.getKey(),entry.getValue());
            }
        }
        context.startActivity(intent);
    }

    /**
     * 调用js
     */
    public static String invokeJavaScript(XWalkView webView, String js) {
        LogTools.printAndroidCallJs(js);
        StringBuffer sb = new StringBuffer();
        // From KitKat on, the script runs through evaluateJavascript with the shared HyBird
        // callback; older versions pass the string to load instead. The return value is whatever
        // that shared callback's getResult() holds right after dispatch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webView.evaluateJavascript(js, HyBird.mJavascriptCallback);
        } else {
            webView.load(js,null);
        }
        return HyBird.mJavascriptCallback.getResult();
    }

    /**
     * Returns true only when appVersion is larger at the first differing dot-separated part,
     * compared as integers. "1.10.0" against "1.9.5" gives true because 10 > 9, and "1.2.3"
     * against "1.10.0" gives false. Equal versions give false. Parts of downVersion beyond the
     * length of appVersion are never read, so "1.2" against "1.2.1" gives false. A non-numeric
     * part, or a downVersion with fewer parts, throws and yields false.
     */
    public static boolean compareVersion(String appVersion, String downVersion){
        boolean yes = false;
        try {
            String ours[] = appVersion.split("\\.");
            String downs[] = downVersion.split("\\.");
            for (int i = 0, len = ours.length; i < len; i++) {
                if (Integer.parseInt(ours[i]) < Integer.parseInt(downs[i])) {
                    return false;
                } else if (Integer.parseInt(ours[i]) > Integer.parseInt(downs[i])) {
                    return true;
                }
            }
        } catch (Exception e) {
            yes = false;
        }
        return yes;
    }

    public static String getLocalModuleVersin(Context mContext){
        String moduleVersion = "1.0.0";
        try{
            // replace removes every "v" in the string, so "v2.1.0" becomes "2.1.0". If the
            // resource is missing, "1.0.0" is kept.
            moduleVersion = mContext.getResources().getString(R.string.moduleVersion).replace("v", "");
        }catch (Exception e){

        }
        return moduleVersion;
    }

    public static String getModuleVersion(Context mContext){
        String moduleVersion = "1.0.0";
        try{
            // Cached update info stored under Constant.VERSION_INFO takes precedence. When none is
            // stored, the bundled resource version is used, and any exception keeps "1.0.0".
            VersionDataResult versionData = (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class, mContext);
            if(versionData != null){
                moduleVersion = versionData.moduleVersion;
            }else{
                moduleVersion = getLocalModuleVersin(mContext);
            }
        }catch (Exception e){

        }
        return moduleVersion;
    }


    /**
     * 判断是否为正式环境
     * @return
     */
    public static boolean isRelease(){
        // Applies the same "0" test as getBaseUrl, but reads the resource through the application
        // context, so callers need no context.
        if ("0".equals(MyApplication.getContext().getString(R.string.environment))) {
            return true;
        }else{
            return false;
        }
    }

}
