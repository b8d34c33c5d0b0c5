package com.example.Gsm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;

/**
 * What the four schedule alarms share: when one fires, it reads its schedule's slots of
 * SharedPreference2 and, if the switch slot holds "enable", texts "*<pass>*<code>#" to the stored
 * phone. Code 11 turns the alarm on and 10 turns it off, as Main's btn_alarm_on and btn_alarm_off.
 */
public abstract class ScheduleReceiver extends BroadcastReceiver {

    private final int firstSlot;
    private final String code;

    /** firstSlot is 1 for schedule 1 (slots "1" to "3") and 4 for schedule 2 ("4" to "6"). */
    ScheduleReceiver(int firstSlot, String code) {
        this.firstSlot = firstSlot;
        this.code = code;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreference2 sh = new SharedPreference2();
        if ("enable".equals(sh.getValue(context, "" + (firstSlot + 2)))) {
            String phoneNo = sh.getValue(context, "" + firstSlot);
            String pass = sh.getValue(context, "" + (firstSlot + 1));
            // A schedule saved while a device left blank was active has no number to text to.
            if (!TextUtils.isEmpty(phoneNo)) {
                SmsManager.getDefault().sendTextMessage(phoneNo, null, "*" + pass + "*" + code + "#", null, null);
            }
        }
    }
}
