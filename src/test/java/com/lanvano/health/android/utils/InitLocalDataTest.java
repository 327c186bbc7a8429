/*
 * Checks that setBraceletConfig stores a server reply under a number and that getConfig turns the
 * stored reply into the shared configMap of name-to-flag maps. The reply's data fields are JSON
 * strings that themselves hold arrays of name/val objects, so they are parsed twice.
 */
package com.lanvano.health.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InitLocalDataTest {

    @Test
    public void serverReplyFillsTheConfigMap() throws JSONException {
        // Two levels of escaping appear here: the Java string escapes, and the JSON escapes inside
        // the string values of baseStatus, sportStatus and msgStatus.
        String reply = "{\"retCode\":0,\"data\":{\"baseStatus\":\"[{\\\"name\\\":\\\"100\\\",\\\"val\\\":\\\"1\\\"},{\\\"name\\\":\\\"104\\\",\\\"val\\\":\\\"0\\\"}]\","
                + "\"sportStatus\":\"[{\\\"name\\\":\\\"204\\\",\\\"val\\\":\\\"2\\\"}]\",\"msgStatus\":\"[]\"}}";
        initLocalData.setBraceletConfig(168, reply);
        Map<String, HashMap<Integer, Boolean>> map = initLocalData.getConfig(initLocalData.getBraceletConfig(168));
        // getConfig returns the static configMap itself, so callers share and change one map.
        assertSame(map, initLocalData.configMap);
        assertEquals(true, map.get(initLocalData.KEY_BASESTATUS).get(initLocalData.NUM_BP));
        // A val of "1" reads true and "0" false. A name missing from the list gives null, not
        // false.
        assertEquals(false, map.get(initLocalData.KEY_BASESTATUS).get(initLocalData.NUM_BO));
        assertNull(map.get(initLocalData.KEY_BASESTATUS).get(initLocalData.NUM_HR));
        // A val of "2" also reads true.
        assertEquals(true, map.get(initLocalData.KEY_SPORTSTATUS).get(initLocalData.SPORT_RUN));
        // An empty array yields an empty map, not a missing one.
        assertEquals(0, map.get(initLocalData.KEY_MSG).size());
    }
}
