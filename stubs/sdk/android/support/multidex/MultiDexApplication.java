// Stand-in for android.support.multidex.MultiDexApplication: a plain Application (this build makes one dex file).
package android.support.multidex;

import android.app.Application;

/**
 * Unlike the support library class, attachBaseContext does not call MultiDex.install here.
 */
public class MultiDexApplication extends Application {
}
