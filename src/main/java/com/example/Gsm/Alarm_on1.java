package com.example.Gsm;

/** Fires at schedule 1's on time and texts the alarm-on command *<pass>*11#. */
public class Alarm_on1 extends ScheduleReceiver {
    public Alarm_on1() {
        super(1, "11");
    }
}
