/*
 * Checks that SettingsActivity edits the same default preferences Main reads. A change made there
 * must reach Main's next command once Main resumes. Both the settings button and the options menu
 * must start SettingsActivity.
 */
package com.example.Gsm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MainScreen {

    /** Taps the preference at the given row of the settings list, types the text and taps OK. */
    static void edit(SettingsActivity settings, int row, String text) {
        // The click opens the preference's edit dialog. The assertions below on phone's summary
        // show that row 1 is the phone entry and row 2 its pass.
        settings.getListView().performItemClick(null, row, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter item at that row is the preference itself, whose EditText backs the dialog
        // just opened.
        EditTextPreference preference = (EditTextPreference) settings.getListView().getAdapter().getItem(row);
        preference.getEditText().setText(text);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK saves the text and calls onPreferenceChange, which updates the summary; idling lets
        // that finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChangeReachesTheNextCommand() {
        saveDevices();
        grantSendSms();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        main.findViewById(R.id.btn_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Main is paused and stopped, as when another activity covers it, so it can be resumed
        // later.
        controller.pause().stop();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        EditTextPreference phone = (EditTextPreference) settings.findPreference("phone");
        assertEquals(PHONE, phone.getSummary());
        edit(settings, 1, "09123333333");
        edit(settings, 2, "4321");
        assertEquals("09123333333", phone.getSummary());

        // On return, Main must use the new number and the new pass, so the report goes to
        // 09123333333 with 4321.
        controller.restart().resume();
        clickAndConfirm(main, R.id.btn_report);
        assertSent("09123333333", "*4321*74#");
    }

    @Test
    public void menuOpensSettingsToo() {
        saveDevices();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
