package com.ctrip.pms.aphone.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.CPMSScanManager;
import com.ctrip.pms.common.preference.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanIdentityTipActivityTest {

    @Test
    public void emptyIdNumberIsRefused() {
        CPMSScanManager.getInstance().clear();
        AppPreference.setCookie(RuntimeEnvironment.getApplication(), "c");
        ScanIdentityTipActivity a = Robolectric.buildActivity(ScanIdentityTipActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.vNameEt)).setText("Zhang San");
        a.findViewById(R.id.vSubmitBtn).performClick();
        assertEquals("Enter the ID number", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(CPMSScanManager.getInstance().getClientInfos().isEmpty());
    }
}
