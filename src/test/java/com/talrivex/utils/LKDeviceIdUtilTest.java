/*
 * Checks that LKDeviceIdUtil.getDeviceId gives a non-empty id and returns the same id on a second
 * call with the same context.
 */
package com.talrivex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LKDeviceIdUtilTest {

    @Test
    public void deviceIdIsStableAcrossCalls() {
        Context context = RuntimeEnvironment.getApplication();
        // The app_name check makes sure the app's own resources are loaded before the id is read.
        assertEquals("e-mobile", context.getString(com.calvivik.view.R.string.app_name));
        String id = LKDeviceIdUtil.getDeviceId(context);
        assertFalse(TextUtils.isEmpty(id));
        assertEquals(id, LKDeviceIdUtil.getDeviceId(context));
    }
}
