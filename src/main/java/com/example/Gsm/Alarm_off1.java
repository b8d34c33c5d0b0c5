package com.example.Gsm;

/** Fires at schedule 1's off time and texts the alarm-off command *<pass>*10#. */
public class Alarm_off1 extends ScheduleReceiver {
    public Alarm_off1() {
        super(1, "10");
    }
}
