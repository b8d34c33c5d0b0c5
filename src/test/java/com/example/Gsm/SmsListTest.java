/*
 * Puts three messages into the inbox through SmsInboxProvider, registered under authority "sms".
 * It then opens Sms_list the way a user would, from Main's menu, and checks the filtering, the
 * newest-first order and the missing-permission case.
 */
package com.example.Gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import sms.SmsInboxProvider;

@RunWith(RobolectricTestRunner.class)
public class SmsListTest extends MainScreen {

    @Before
    public void fillInbox() {
        saveDevices();
        Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
        // The sender columns are device 1 in +98 form, device 2, and a number matching no saved
        // device; the third column is the date.
        String[][] rows = {{"+989121111111", "armed", "1"}, {PHONE2, "output 2 on", "3"}, {"09350000000", "stranger", "2"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("address", row[0]);
            values.put("body", row[1]);
            values.put("date", Long.parseLong(row[2]));
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        }
    }

    static Sms_list openFromMenu() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_sms_list);
        return Robolectric.buildActivity(Sms_list.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listsTheDevicesMessagesNewestFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        ListAdapter list = openFromMenu().getListAdapter();
        // The stranger's message is dropped, leaving two rows.
        assertEquals(2, list.getCount());
        // Date 3 sorts before date 1, so device 2's message comes first.
        assertEquals("output 2 on", ((Map<?, ?>) list.getItem(0)).get("body"));
        assertEquals("+989121111111", ((Map<?, ?>) list.getItem(1)).get("address"));
    }

    @Test
    public void withoutReadSmsOnlyAsksForIt() {
        Sms_list smsList = openFromMenu();
        assertEquals(Manifest.permission.READ_SMS, shadowOf(smsList).getLastRequestedPermission().requestedPermissions[0]);
        // READ_SMS was never granted, so no adapter was set.
        assertNull(smsList.getListAdapter());
    }
}
