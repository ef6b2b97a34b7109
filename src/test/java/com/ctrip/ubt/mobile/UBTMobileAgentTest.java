/*
 * Checks that a page view from the launcher screen reaches a local UbtCollector. The test starts
 * the collector and points UBT's dispatch settings at it with page-view priority 99. It then opens
 * LauncherActivity and waits until a received batch is a page-view entry naming the launcher page.
 * The After method resets the settings and stops the collector, so the test must assign collector
 * before that runs.
 */
package com.ctrip.ubt.mobile;

import static org.robolectric.Shadows.shadowOf;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.LauncherActivity;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.server.UbtCollector;
import com.ctrip.ubt.mobile.common.DispatcherContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UBTMobileAgentTest extends AppTest {

    /**
     * Assigned by the test and stopped by stopCollector after it.
     */
    private UbtCollector collector;

    /** UBT's own settings: the collector's URL, and page views sent at once (priority 99) instead of every dispatch period. */
    private static void configure(String dispatchUrl, String pvPriority) {
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("DISPATCH_URL", dispatchUrl);
        settings.put("MESSAGE_PRIORITY_m_pv", pvPriority);
        DispatcherContext.getInstance().updateConfig(settings);
    }

    @After
    public void stopCollector() {
        configure("", "");
        collector.stop();
    }

    @Test
    public void aPageViewReachesTheCollector() throws Exception {
        collector = UbtCollector.start();
        configure(collector.dispatchUrl(), "99");
        final ShadowActivity launcher = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        final String page = RuntimeEnvironment.getApplication().getString(R.string.Pages_Launcher);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Locks the list while scanning it, so the loop does not see it change partway
                // through.
                synchronized (collector.received) {
                    for (String json : collector.received) {
                        // A batch counts only if its JSON starts with an m_pv entry and contains
                        // the quoted page name, so other message types or pages do not end the
                        // wait.
                        if (json.startsWith("[[\"m_pv\"") && json.contains("\"" + page + "\"")) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // let the screen finish its start-up calls before the collector goes away
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.getNextStartedActivity() != null;
            }
        });
    }
}
