package com.example.Gsm;

/** Fires at schedule 2's off time and texts the alarm-off command *<pass>*10#. */
public class Alarm_off2 extends ScheduleReceiver {
    public Alarm_off2() {
        super(4, "10");
    }
}
