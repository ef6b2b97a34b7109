/*
 * Checks that DataStore saves a VersionDataResult and reads it back by class with updateType and
 * moduleVersion intact. It also checks that a key holding an empty string, or a key not written in
 * this test, reads back as null.
 */
package com.nornetec.android.srm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.nornetec.android.srm.update.VersionDataResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataStoreTest {

    @Test
    public void objectRoundTripAndEmptyValueReadsAsNull() {
        Context context = RuntimeEnvironment.getApplication();
        VersionDataResult result = new VersionDataResult();
        result.updateType = 2;
        result.moduleVersion = "4.4.5";
        DataStore.saveData(Constant.NEW_MODULE_VERSION_INFO, result, context);

        VersionDataResult read = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, context);
        assertEquals(2, read.updateType);
        assertEquals("4.4.5", read.moduleVersion);

        // Overwriting the same key with an empty string through saveString shows that getData
        // answers null for an empty stored value instead of throwing.
        DataStore.saveString(Constant.NEW_MODULE_VERSION_INFO, "", context);
        assertNull(DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, context));
        // VERSION_INFO is not written in this test, so a key with no value also reads back as
        // null.
        assertNull(DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class, context));
    }
}
