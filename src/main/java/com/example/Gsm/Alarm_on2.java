package com.example.Gsm;

/** Fires at schedule 2's on time and texts the alarm-on command *<pass>*11#. */
public class Alarm_on2 extends ScheduleReceiver {
    public Alarm_on2() {
        super(4, "11");
    }
}
