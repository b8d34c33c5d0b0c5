/*
 * onCreate takes one of two ways into showMessages: straight away when READ_SMS is already held,
 * or later through onRequestPermissionsResult once the user grants it. showMessages queries the
 * inbox, keeps only the rows that isDevice accepts, and builds the list from them. isDevice reads
 * the five saved numbers from the default preferences each time it is called, so a number changed
 * in settings takes effect the next time the list opens.
 */
package com.example.Gsm;

import android.Manifest;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists, newest first, the received SMS whose sender is one of the saved devices ("phone" to
 * "phone5"), showing the sender and the text. Without READ_SMS it only asks for the permission,
 * and reads the inbox once it is granted.
 */
public class Sms_list extends ListActivity {

    /**
     * onRequestPermissionsResult checks for this request code to recognise the answer to the
     * READ_SMS request.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_SMS = 2;
    /**
     * Only the phone keys; the pass keys in the same preferences are never compared with senders.
     */
    private static final String[] PHONE_KEYS = {"phone", "phone2", "phone3", "phone4", "phone5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            // Until the user answers, no adapter is set, so getListAdapter returns null.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_SMS}, MY_PERMISSIONS_REQUEST_READ_SMS);
        } else {
            showMessages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied request leaves the list empty. A cancelled one has empty grantResults, which
        // the length check guards. Only index 0 is read because only one permission was asked for.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_SMS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showMessages();
        }
    }

    private void showMessages() {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // With this projection, column 0 is the sender and column 1 the text. "date DESC" puts the
        // highest date first, so dates 3, 2, 1 come out in that order.
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"address", "body"}, null, null, "date DESC");
        // When query returns null, the adapter is still set, over an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String address = cursor.getString(0);
                // Every row is filtered here with PhoneNumberUtils.compare rather than with a
                // query selection. That lets a sender stored as +989121111111 match a saved
                // 09121111111.
                if (isDevice(setting, address)) {
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("address", address);
                    row.put("body", cursor.getString(1));
                    rows.add(row);
                }
            }
            // Closed only after the loop has copied out every string it needs.
            cursor.close();
        }
        // The keys in from must match the map keys above: address goes to text1 and body to text2.
        setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"address", "body"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /** A device left blank in setup is saved as empty text and matches no sender. */
    private static boolean isDevice(SharedPreferences setting, String address) {
        for (String key : PHONE_KEYS) {
            // The "" default covers a key never saved, so trim never sees null.
            String phoneNo = setting.getString(key, "");
            // The trim check keeps a saved value of only spaces from being compared at all.
            if (phoneNo.trim().length() > 0 && PhoneNumberUtils.compare(phoneNo, address)) {
                return true;
            }
        }
        return false;
    }
}
