package com.renvenia.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvenia.baselib.utils.DataCleanManager;
import com.renvenia.baselib.utils.DeviceUuidFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void sizesAreFormattedInTheirUnit() {
        assertEquals("0K", DataCleanManager.getFormatSize(1023));
        assertEquals("1.00K", DataCleanManager.getFormatSize(1024));
        assertEquals("1.50M", DataCleanManager.getFormatSize(1.5 * 1024 * 1024));
        assertEquals("5.00GB", DataCleanManager.getFormatSize(5.0 * 1024 * 1024 * 1024));
        assertEquals("2.00TB", DataCleanManager.getFormatSize(2.0 * 1024 * 1024 * 1024 * 1024));
    }

    @Test
    public void homeHeadersCountOpensAndCarryThePolicyAnswer() {
        DeviceUuidFactory.Open(RuntimeEnvironment.getApplication());
        DeviceUuidFactory.ResetPrivacyPolicy();
        Map<String, String> first = DeviceUuidFactory.GetHttpHeaders(true);
        Map<String, String> second = DeviceUuidFactory.GetHttpHeaders(true);
        assertEquals(Integer.parseInt(first.get("OpenCount")) + 1, Integer.parseInt(second.get("OpenCount")));
        assertEquals("no", second.get("PrivacyPolicy"));
        assertNull(DeviceUuidFactory.GetHttpHeaders(false).get("OpenCount"));

        DeviceUuidFactory.AgreePrivacyPolicy();
        assertEquals("yes", DeviceUuidFactory.GetHttpHeaders(false).get("PrivacyPolicy"));
    }
}
