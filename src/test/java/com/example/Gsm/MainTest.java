/*
 * Drives Main through MainScreen's steps and checks each job by the SMS it leaves: the
 * destination, and text of the form "*<device pass>*<code>#", with some codes followed by an
 * argument and "#". Most tests start from unlocked(). The ones about setup, unlocking, device
 * choice and missing permission build their own state first. Toast checks compare against the
 * app's string resources, so the wording can change without breaking the tests.
 */
package com.example.Gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Robolectric gives each test a fresh application, so preferences saved in one test do not carry
 * into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends MainScreen {

    @Test
    public void firstRunSetupSavesDevicesThenAsksForOne() {
        // Nothing is saved, so Main opens the setup dialog instead of the password dialog.
        grantSendSms();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Dialog setup = dialog();
        type(setup, R.id.et_phonNo, PHONE);
        type(setup, R.id.et_pass, "1234");
        type(setup, R.id.et_phonNo2, PHONE2);
        type(setup, R.id.et_pass2, "5678");
        type(setup, R.id.et_app_pass, "0000");
        click(setup, R.id.btn_save);

        assertFalse(setup.isShowing());
        assertEquals(text(R.string.setting_changed), toast());
        assertEquals("0000", PreferenceManager.getDefaultSharedPreferences(main).getString("app_pass", null));
        // Device 2's radio label begins with its saved number, which shows the device picker is
        // built from the setup just saved.
        assertEquals(PHONE2 + "دستگاه دوم", ((TextView) dialog().findViewById(R.id.rb_dev2)).getText().toString());
        ((RadioButton) dialog().findViewById(R.id.rb_dev2)).setChecked(true);
        click(dialog(), R.id.btn_enter_select);
        clickAndConfirm(main, R.id.btn_report);
        // Report is code 74, and it goes to device 2 with device 2's password.
        assertSent(PHONE2, "*5678*74#");
    }

    @Test
    public void setupRefusesWrongNumberEmptyPassAndEmptyAppPass() {
        Robolectric.buildActivity(Main.class).setup();
        Dialog setup = dialog();
        // Each row breaks one rule: a short number, a blank device password, or an empty app
        // password. toasts[i] is the message expected for cases[i].
        String[][] cases = {{"0912", "1234", "0000"}, {PHONE, " ", "0000"}, {PHONE, "1234", ""}};
        int[] toasts = {R.string.enter_correct_phone, R.string.enter_pass, R.string.enter_app_pass};
        for (int i = 0; i < cases.length; i++) {
            type(setup, R.id.et_phonNo, cases[i][0]);
            type(setup, R.id.et_pass, cases[i][1]);
            type(setup, R.id.et_app_pass, cases[i][2]);
            click(setup, R.id.btn_save);
            assertEquals(text(toasts[i]), toast());
            assertTrue(setup.isShowing());
        }
        // No case passed validation, so not even the first phone was written.
        assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("phone", null));
    }

    @Test
    public void unlockWelcomesRightPasswordAndRefusesWrongOne() {
        saveDevices();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Dialog pass = dialog();
        type(pass, R.id.et_enter_app_pass, "9999");
        click(pass, R.id.btn_enter);
        assertEquals(text(R.string.wrong_pass), toast());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // A wrong password also vibrates for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(pass.isShowing());

        type(pass, R.id.et_enter_app_pass, "0000");
        click(pass, R.id.btn_enter);
        assertEquals(text(R.string.welcome), toast());
        assertFalse(pass.isShowing());
        // After the welcome toast, the device picker takes the password dialog's place.
        assertNotNull(dialog().findViewById(R.id.rb_dev1));
    }

    @Test
    public void exitLeavesTheApp() {
        saveDevices();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Exit on the password dialog finishes Main without unlocking it.
        click(dialog(), R.id.btn_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void chosenDeviceReceivesCommandsAndNoneCheckedKeepsDeviceOne() {
        saveDevices();
        grantSendSms();
        Main main = unlock(2);
        clickAndConfirm(main, R.id.btn_report);
        assertSent(PHONE2, "*5678*74#");
        // The same Main keeps device 2 across stop and restart. A new Main with nothing checked
        // falls back to device 1.
        screen.pause().stop().restart().resume();
        clickAndConfirm(main, R.id.btn_report);
        assertSent(PHONE2, "*5678*74#");
        clickAndConfirm(unlock(0), R.id.btn_report);
        assertSent(PHONE, "*1234*74#");
    }

    @Test
    public void deviceLeftBlankIsRefused() {
        saveDevices();
        grantSendSms();
        // Device 5 was saved blank, so report sends nothing and shows the wrong-number toast.
        clickAndConfirm(unlock(5), R.id.btn_report);
        assertNull(lastSms());
        assertEquals(text(R.string.enter_correct_phone), toast());
    }

    @Test
    public void chargeSendsCodeAndRefusesEmptyOrLongCode() {
        Main main = unlocked();
        main.findViewById(R.id.btn_charge).performClick();
        Dialog charge = dialog();
        // A blank code and a 21-character code are both refused before any confirmation.
        for (String code : new String[]{" ", "123456789012345678901"}) {
            type(charge, R.id.charge_code, code);
            click(charge, R.id.btn_send);
            assertEquals(text(R.string.enter_correct_code), toast());
            assertNull(lastSms());
        }
        type(charge, R.id.charge_code, "5555");
        click(charge, R.id.btn_send);
        click(dialog(), R.id.btn_yes);
        // Charge is code 72 followed by the typed code and "#".
        assertSent(PHONE, "*1234*72#5555#");
        // The charge dialog closes after the confirmed send.
        assertFalse(charge.isShowing());
    }

    @Test
    public void inquiryAndStopSendOnYes() {
        Main main = unlocked();
        clickAndConfirm(main, R.id.btn_inquiry);
        // Inquiry is code 75 and stop is code 70.
        assertSent(PHONE, "*1234*75#");
        clickAndConfirm(main, R.id.btn_stop);
        assertSent(PHONE, "*1234*70#");
    }

    @Test
    public void outputSendsChosenOutputAndState() {
        Main main = unlocked();
        main.findViewById(R.id.btn_output).performClick();
        Dialog output = dialog();
        ((Spinner) output.findViewById(R.id.outputs_menu)).setSelection(1);
        ((Spinner) output.findViewById(R.id.status_menu)).setSelection(1);
        // The second entry of each spinner must produce *1234*30#; the test pins that pairing.
        click(output, R.id.btn_send);
        click(dialog(), R.id.btn_yes);
        assertSent(PHONE, "*1234*30#");
    }

    @Test
    public void phonerAlarmAndReportSendTheirCodesAfterConfirming() {
        Main main = unlocked();
        int[] buttons = {R.id.btn_phoner, R.id.btn_phoner_on, R.id.btn_alarm_off, R.id.btn_alarm_on, R.id.btn_report};
        // codes[i] is the code expected for buttons[i].
        String[] codes = {"60", "61", "10", "11", "74"};
        for (int i = 0; i < buttons.length; i++) {
            clickAndConfirm(main, buttons[i]);
            assertSent(PHONE, "*1234*" + codes[i] + "#");
        }
        // Cleared so the No case can show that nothing new was sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        main.findViewById(R.id.btn_report).performClick();
        click(dialog(), R.id.btn_no);
        assertNull(lastSms());
    }

    @Test
    public void devicePasswordMustHaveFourCharacters() {
        Main main = unlocked();
        main.findViewById(R.id.btn_pass).performClick();
        Dialog devicePass = dialog();
        // Three characters are refused. Four are sent as the new password between 76# and a
        // closing #.
        type(devicePass, R.id.et_device_pass, "123");
        click(devicePass, R.id.btn_send2);
        assertEquals(text(R.string.enter_correct_pass), toast());
        assertNull(lastSms());
        type(devicePass, R.id.et_device_pass, "4321");
        click(devicePass, R.id.btn_send2);
        click(dialog(), R.id.btn_yes);
        assertSent(PHONE, "*1234*76#4321#");
    }

    @Test
    public void aboutShowsItsText() {
        unlocked().findViewById(R.id.btn_abaut).performClick();
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText searches the dialog's whole view tree, and exactly one view must carry
        // about_text.
        dialog().getWindow().getDecorView().findViewsWithText(found, text(R.string.about_text), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(dialog().isShowing());
        assertEquals(1, found.size());
    }

    @Test
    public void sentAndDeliveredReportsShowToasts() throws Exception {
        Main main = unlocked();
        clickAndConfirm(main, R.id.btn_inquiry);
        // Two messages are sent, yet firing the second one's sent intent must add exactly one
        // toast.
        clickAndConfirm(main, R.id.btn_inquiry);
        int shown = ShadowToast.shownToastCount();
        // RESULT_OK on the sent intent maps to sms_sent, and RESULT_CANCELED on the delivery
        // intent maps to not_deliverd.
        lastSms().getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.sms_sent), toast());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        lastSms().getDeliveryIntent().send(Activity.RESULT_CANCELED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.not_deliverd), toast());
    }

    @Test
    public void withoutSendSmsAsksForItAndSendsOnceGranted() {
        saveDevices();
        Main main = unlock(0);
        clickAndConfirm(main, R.id.btn_inquiry);
        assertNull(lastSms());
        // Main must have asked for SEND_SMS instead of sending.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.SEND_SMS, asked[0]);
        grantSendSms();
        // Request code 1 is the one Main is expected to answer. After the grant, the pending
        // inquiry goes out.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSent(PHONE, "*1234*75#");
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() {
        Main main = unlocked();
        main.onBackPressed();
        assertEquals(text(R.string.exit_app), toast());
        // 2001 ms just passes the two-second window, so the next press only toasts again. The
        // third press comes within the window and finishes Main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
