package com.belvara.nvshen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmModelTest {

    @Test
    public void parsesAnAlarmAsTheServerSendsIt() throws Exception {
        JSONObject json = new JSONObject("{\"alarmId\":\"a1\",\"alarmTime\":\"07:30\",\"alarmRepeat\":\"1111100\","
                + "\"alarmSwitch\":\"YES\",\"ringComponent\":{\"ringId\":\"r9\"},\"publisher\":{\"nick\":\"x\"}}");
        AlarmModel alarm = new AlarmModel(json);
        assertEquals("a1", alarm.alarmId);
        assertEquals("07:30", alarm.alarmTime);
        assertTrue(alarm.isEnable());
        assertNotNull(alarm.ringComponent);
    }

    @Test
    public void missingIdGetsAGeneratedOneAndNoSwitchMeansOff() throws Exception {
        AlarmModel alarm = new AlarmModel(new JSONObject("{\"alarmTime\":\"06:00\"}"));
        assertTrue(alarm.alarmId.startsWith("nvshen"));
        assertFalse(alarm.isEnable());
        assertNotNull(alarm.publisher);
    }
}
