/*
 * Robolectric tests of the module update flow. The first test builds hy.zip in the store path and
 * saves a downloaded module version. It then expects UpdateHelper.upDateLocalModule to unpack the
 * zip into the cache path and save that version as the current version info, together with the
 * app's version. The second test starts UpdateActivity with a package URL on the server field
 * inherited from AppTest. It waits for the activity to finish, then checks the recorded module
 * version and that WebActivity loads login.html from the unpacked package.
 */
package com.nornetec.android.srm.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.server.SrmEndpoints;
import com.nornetec.android.srm.R;
import com.nornetec.android.srm.WebActivity;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateHelperTest extends AppTest {

    @Test
    public void upDateLocalModuleUnzipsDownloadAndMovesNewVersionIntoPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The archive holds a single entry under srm_hy/, so the check after the call shows where
        // unpacked entries land: under the cache path, not the store path.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(QTools.getStorePath(context) + "/hy.zip"));
        out.putNextEntry(new ZipEntry("srm_hy/preLoad.config"));
        out.write("home".getBytes("UTF-8"));
        out.close();
        // The cache directory is created before the call, so the test does not depend on
        // upDateLocalModule to make it.
        new File(QTools.getCachePath(context)).mkdirs();
        VersionDataResult downloaded = new VersionDataResult();
        downloaded.moduleVersion = "4.4.6";
        // The downloaded record goes under NEW_MODULE_VERSION_INFO; after a successful update the
        // test reads it back under VERSION_INFO with the same moduleVersion, 4.4.6.
        DataStore.saveData(Constant.NEW_MODULE_VERSION_INFO, downloaded, context);

        assertTrue(new UpdateHelper(context).upDateLocalModule());

        assertTrue(new File(QTools.getCachePath(context) + "/srm_hy/preLoad.config").exists());
        VersionDataResult current = (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class, context);
        assertEquals("4.4.6", current.moduleVersion);
        // appVersion was never set on the saved record, so this equality means the update itself
        // fills it from QTools.getAppVersion.
        assertEquals(QTools.getAppVersion(context), current.appVersion);
    }

    @Test
    @Config(application = MyApplication.class)
    public void updateActivityDownloadsTheModuleWithItsProgressNotice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new File(QTools.getCachePath(context)).mkdirs();
        VersionDataResult version = new VersionDataResult();
        version.moduleVersion = "4.4.6";
        // The download URL is the AppTest server's address plus the SrmEndpoints.PACKAGE path.
        version.url = server.url() + SrmEndpoints.PACKAGE;
        Intent intent = new Intent(context, UpdateActivity.class).putExtra(Constant.VERSION_INFO, version);
        // setup() runs the activity through create, start and resume; the activity finishes only
        // later, so the test polls instead of asserting at once.
        final UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        // waitFor comes from AppTest; the condition turns true once UpdateActivity has called
        // finish.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("4.4.6", QTools.getModuleVersion(context));
        // The intent UpdateActivity started is relaunched below as a real WebActivity to see which
        // page it loads.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), login.getComponent().getClassName());
        // no SRM account: the module's own login page, from the unpacked package
        WebActivity web = Robolectric.buildActivity(WebActivity.class, login).setup().get();
        File page = new File(QTools.getCachePath(context), "srm_hy/html/login.html");
        // The WebView's last loaded URL must be the file: URI of srm_hy/html/login.html under the
        // cache path, which is where the package was unpacked.
        assertEquals(Uri.fromFile(page).toString(), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
