/*
 * Gives the tests a small set of steps over Robolectric: saveDevices and grantSendSms prepare
 * state, unlock drives Main's password and device dialogs, and dialog, click, type, toast and
 * lastSms read or operate the screen. Each dialog step acts on the most recently shown dialog, so
 * call order matters. A call to dialog() after a click sees whatever that click opened.
 * clearSentSms runs before every test, so lastSms reports only what the current test sent.
 */
package com.example.Gsm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Steps through Main as a user would, shared by the tests of each job. */
public abstract class MainScreen {

    /**
     * Two well-formed device numbers: PHONE belongs to device 1 and PHONE2 to device 2.
     */
    static final String PHONE = "09121111111", PHONE2 = "09122222222";

    /** The lifecycle of the Main that unlock started last. */
    static ActivityController<Main> screen;

    /** Saves two devices and the app password "0000", as setup would. */
    static void saveDevices() {
        // Devices 3 to 5 are saved as empty text, the blank devices that the refusal tests pick.
        // commit writes at once, so Main sees the values on its first start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("phone", PHONE).putString("pass", "1234")
                .putString("phone2", PHONE2).putString("pass2", "5678")
                .putString("phone3", "").putString("pass3", "").putString("phone4", "")
                .putString("pass4", "").putString("phone5", "").putString("pass5", "")
                .putString("app_pass", "0000").commit();
    }

    static void grantSendSms() {
        Application app = RuntimeEnvironment.getApplication();
        // Only SEND_SMS is granted; READ_SMS stays denied unless a test grants it itself.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
    }

    static Dialog dialog() {
        // The most recently shown dialog, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling the main looper runs posted work, such as opening the next dialog, before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static String toast() {
        // Text of the most recent toast, which may be left over from an earlier step.
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    static ShadowSmsManager.TextSmsParams lastSms() {
        // Null when nothing has been sent since clearSentSms.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** Unlocks Main with the app password and picks a device (0: none checked). */
    static Main unlock(int device) {
        // setup runs create, start and resume, so the password dialog is already showing.
        screen = Robolectric.buildActivity(Main.class).setup();
        Main main = screen.get();
        // Must match the "0000" that saveDevices stores as app_pass.
        type(dialog(), R.id.et_enter_app_pass, "0000");
        click(dialog(), R.id.btn_enter);
        int[] buttons = {R.id.rb_dev1, R.id.rb_dev2, R.id.rb_dev3, R.id.rb_dev4, R.id.rb_dev5};
        // With device 0 no radio button is checked; the tests expect Main to use device 1 then.
        if (device > 0) {
            ((RadioButton) dialog().findViewById(buttons[device - 1])).setChecked(true);
        }
        click(dialog(), R.id.btn_enter_select);
        return main;
    }

    /**
     * The usual starting point: two devices saved, SEND_SMS granted, device 1 in use.
     */
    static Main unlocked() {
        saveDevices();
        grantSendSms();
        return unlock(0);
    }

    /** Clicks a button of Main's screen, then Yes in the dialog that it opens. */
    static void clickAndConfirm(Main main, int id) {
        main.findViewById(id).performClick();
        // Each command button opens a yes/no dialog, and nothing is sent before Yes.
        click(dialog(), R.id.btn_yes);
    }

    static void assertSent(String phone, String text) {
        assertEquals(phone, lastSms().getDestinationAddress());
        assertEquals(text, lastSms().getText());
    }

    @Before
    public void clearSentSms() {
        // Clearing first lets assertNull(lastSms()) reflect only the current test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }
}
