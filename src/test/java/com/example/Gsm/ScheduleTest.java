/*
 * Checks timing end to end. setSchedule fills schedule 1 or 2 through Main's dialogs, and fire
 * sends the PendingIntents Main gave AlarmManager, so ScheduleReceiver subclasses run as they
 * would on a device. The receivers read the SharedPreference2 slots when they fire, not when the
 * alarm is set. A later save over the same schedule therefore changes what its existing alarms
 * send, and switchOffOrBlankDeviceSendsNothing relies on that.
 */
package com.example.Gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends MainScreen {

    /** Opens schedule 1 or 2 from Main, sets 07:30 on and 22:15 off, and sends it. */
    static Dialog setSchedule(Main main, int button, boolean auto) {
        main.findViewById(R.id.btn_timing).performClick();
        // button is btn_1st or btn_2nd in the selection dialog that btn_timing opens.
        click(dialog(), button);
        Dialog times = dialog();
        ((TimePicker) times.findViewById(R.id.tp_on)).setHour(7);
        ((TimePicker) times.findViewById(R.id.tp_on)).setMinute(30);
        ((TimePicker) times.findViewById(R.id.tp_off)).setHour(22);
        ((TimePicker) times.findViewById(R.id.tp_off)).setMinute(15);
        ((Switch) times.findViewById(R.id.send_auto)).setChecked(auto);
        click(times, R.id.btn_send_timing);
        return times;
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms(Main main) {
        return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Fires the scheduled alarm whose receiver is the given class, as the alarm manager would. */
    static void fire(Main main, Class<?> receiver) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(main)) {
            // Alarms are matched by the receiver class in their saved intent, so a schedule's on
            // and off alarms can be fired separately.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                // send() delivers the broadcast; the idle below lets the receiver run.
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleSetsTwoDailyAlarmsThatTextTheChosenDevice() throws Exception {
        saveDevices();
        Main main = unlock(2);
        assertFalse(setSchedule(main, R.id.btn_1st, true).isShowing());
        // One schedule registers exactly two alarms, an on and an off, each repeating daily with
        // its first trigger ahead of now.
        assertEquals(2, alarms(main).size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(main)) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        }
        fire(main, Alarm_on1.class);
        // Alarm_on1 reads slots 1 to 3 and sends code 11 to the device chosen at unlock.
        assertSent(PHONE2, "*5678*11#");
        fire(main, Alarm_off1.class);
        assertSent(PHONE2, "*5678*10#");
    }

    @Test
    public void switchOffOrBlankDeviceSendsNothing() throws Exception {
        saveDevices();
        Main main = unlock(1);
        setSchedule(main, R.id.btn_1st, false);
        fire(main, Alarm_on1.class);
        fire(main, Alarm_off1.class);
        // Saving schedule 1 again from a Main unlocked on blank device 5 leaves no number in slot
        // 1, so the receiver sends nothing even with the switch on.
        setSchedule(unlock(5), R.id.btn_1st, true);
        fire(main, Alarm_on1.class);
        assertNull(lastSms());
    }

    @Test
    public void scheduleTwoKeepsItsOwnDeviceAndReceivers() throws Exception {
        saveDevices();
        setSchedule(unlock(1), R.id.btn_1st, true);
        Main main = unlock(2);
        setSchedule(main, R.id.btn_2nd, true);
        // Four alarms, two per schedule, so saving schedule 2 kept schedule 1's alarms.
        assertEquals(4, alarms(main).size());
        // Alarm_off2 reads slots 4 to 6 (device 2), while Alarm_on1 still reads slots 1 to 3
        // (device 1).
        fire(main, Alarm_off2.class);
        assertSent(PHONE2, "*5678*10#");
        fire(main, Alarm_on1.class);
        assertSent(PHONE, "*1234*11#");
    }

    @Test
    public void switchReopensCheckedAfterEnableWasSaved() {
        saveDevices();
        Main main = unlock(1);
        setSchedule(main, R.id.btn_1st, true);
        main.findViewById(R.id.btn_timing).performClick();
        Dialog select = dialog();
        click(select, R.id.btn_1st);
        // Schedule 1 reopens checked from the "enable" saved in slot 3. Schedule 2 was never
        // saved, so it opens unchecked.
        assertTrue(((Switch) dialog().findViewById(R.id.send_auto)).isChecked());
        click(select, R.id.btn_2nd);
        assertFalse(((Switch) dialog().findViewById(R.id.send_auto)).isChecked());
    }
}
