/*
 * Remote-controls up to five SMS-driven devices by sending command texts of the form
 * "*<pass>*<code>#" to the selected device's number. On first launch a non-cancelable dialog
 * stores five number/password pairs and an app password in the default SharedPreferences; on later
 * launches the app password is asked for instead, and both paths end in a device picker that sets
 * phoneNo, pass and the key suffix device. Most command buttons write the shared sms field and
 * open sure_dialog, whose yes button calls sendSMS, then checkPermission, then newSendMessage,
 * which hands the text to SmsManager and reports the sent and delivered status as toasts. The
 * timing dialogs copy the active number and password into SharedPreference2 slots and schedule
 * daily repeating AlarmManager broadcasts to the Alarm_on and Alarm_off receiver classes.
 */
package com.example.Gsm;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Listeners read phoneNo, pass and sms when they are clicked, not when they are registered, so
 * picking another device changes the target of every button that already exists.
 */
public class Main extends Activity {

    /**
     * Each of these is bound from R.layout.main near the end of onCreate, after the login or
     * first-run dialog has been created and shown.
     */
    private Button btn_charge,btn_change_pass,btn_inquiry,btn_output,btn_phoner_off ,btn_phoner_on,
            btn_alarm_off,btn_alarm_on,btn_stop,btn_pass, btn_report,btn_timing,btn_setting,btn_abaut;


    /**
     * True for about 2000 ms after a first back press; a second press inside that window lets the
     * activity close.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * The first press only arms the flag and shows a toast, and a delayed Runnable disarms it. For
     * example, presses at 0 s and 1.5 s close the activity, while presses at 0 s and 2.5 s just
     * show the toast a second time.
     */
    @Override
    public void onBackPressed()
    {
        if(doubleBackToExitPressedOnce)
        {
            super.onBackPressed();
        }
        else
        {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this,R.string.exit_app, Toast.LENGTH_SHORT).show();

            // The Handler is created on the main thread, so the Runnable also runs there and never
            // writes the flag at the same moment onBackPressed reads it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }

    /**
     * The anonymous listeners use this field to build dialogs and intents, because inside them
     * "this" refers to the listener and not to the activity.
     */
    final Context context = this;

    /**
     * Number of the active device. Every sendSMS call targets it. It is set in onCreate, by the
     * device picker and again in onStart.
     */
    String phoneNo="";
    /**
     * Fields phoneNo2 to phoneNo5 are read again just before the picker is shown and serve as the
     * prefixes of its radio labels.
     */
    String phoneNo2 ="";
    String phoneNo3 ="";
    String phoneNo4 ="";
    String phoneNo5 ="";
    /**
     * Password of the active device. It is the first field of every command string, so a device
     * password of 1234 gives commands that start with "*1234*".
     */
    String pass ="";
    /**
     * Fields pass2 to pass5 are loaded in onCreate. The picker does not use them and reads "pass2"
     * to "pass5" from setting directly.
     */
    String pass2 ="";
    String pass3 ="";
    String pass4 ="";
    String pass5 ="";
    /** Suffix of the active device's keys in setting: "" for device 1, "2" to "5" for the others. */
    String device ="";
    /**
     * Default SharedPreferences. They hold "phone", "pass", "phone2" to "phone5", "pass2" to
     * "pass5" and "app_pass".
     */
    SharedPreferences setting;
    /**
     * Both are reassigned each time their dialog opens, so a send button reads the field of the
     * dialog most recently opened.
     */
    TextView charge_code, new_device_pass;
    /**
     * Command text passed from the button handlers to sure_dialog. Its yes button reads this field
     * at click time, so the value assigned last is the one sent, and a handler must set it before
     * it opens the confirmation.
     */
    String sms;
    /**
     * outputsMenu and outputStatus are looked up again every time the output dialog opens.
     */
    Spinner deviceMenu, outputsMenu, outputStatus;
    String device_menu, outputs_menu, output_status;
    /**
     * Built in onCreate for Alarm_on1 with request code 0. setAlarm and setAlarm_off build their
     * own PendingIntents with RQS_1.
     */
    private PendingIntent pendingIntent;
    /**
     * Request code shared by all four alarm PendingIntents. Their intents name different receiver
     * classes, so on and off alarms are separate PendingIntents. Scheduling the same class again
     * replaces that class's earlier alarm.
     */
    static final int RQS_1 = 1;
    /**
     * The timing dialogs call save with the value first and the slot name second. They use slots
     * "1", "2" and "3" for the first schedule's number, password and auto flag, and slots "4", "5"
     * and "6" for the second schedule.
     */
    private SharedPreference2 sh = new SharedPreference2();

    /**
     * Dialog.show does not block, so the button bindings at the end of this method run right away.
     * The login or first-run dialog cannot be cancelled, which keeps it in front of those buttons
     * until it is completed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Request code 0 and flags 0. This object is kept only in the pendingIntent field.
        Intent alarmIntent = new Intent(this, Alarm_on1.class);
        pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

        // On first launch none of these keys exist yet, so every field here becomes null.
        setting = PreferenceManager.getDefaultSharedPreferences(this);
        phoneNo =  setting.getString("phone", null);
        pass =  setting.getString("pass", null);
        phoneNo2 =  setting.getString("phone2", null);
        pass2 =  setting.getString("pass2", null);
        phoneNo3 =  setting.getString("phone3", null);
        pass3 =  setting.getString("pass3", null);
        phoneNo4 =  setting.getString("phone4", null);
        pass4 =  setting.getString("pass4", null);
        phoneNo5 =  setting.getString("phone5", null);
        pass5 =  setting.getString("pass5", null);

        // The save button below is what writes "phone", so only a launch before any successful
        // save takes this branch.
        if (setting.getString("phone", null) == null) {

            // setCancelable(false) stops the back key and outside taps from closing it, so setup
            // ends only through a valid save.
            final Dialog first_dialog = new Dialog(context);
            first_dialog.setContentView(R.layout.first_dialog);
            first_dialog.setTitle(R.string.title_first);
            first_dialog.setCancelable(false);

            final TextView et_phoneNo = (TextView) first_dialog.findViewById(R.id.et_phonNo);
            final TextView et_pass = (TextView) first_dialog.findViewById(R.id.et_pass);
            final TextView et_app_pass = (TextView) first_dialog.findViewById(R.id.et_app_pass);
            final TextView et_phoneNo2 = (TextView) first_dialog.findViewById(R.id.et_phonNo2);
            final TextView et_pass2 = (TextView) first_dialog.findViewById(R.id.et_pass2);
            final TextView et_phoneNo3 = (TextView) first_dialog.findViewById(R.id.et_phonNo3);
            final TextView et_pass3 = (TextView) first_dialog.findViewById(R.id.et_pass3);
            final TextView et_phoneNo4 = (TextView) first_dialog.findViewById(R.id.et_phonNo4);
            final TextView et_pass4 = (TextView) first_dialog.findViewById(R.id.et_pass4);
            final TextView et_phoneNo5 = (TextView) first_dialog.findViewById(R.id.et_phonNo5);
            final TextView et_pass5 = (TextView) first_dialog.findViewById(R.id.et_pass5);
            Button btn_save = (Button) first_dialog.findViewById(R.id.btn_save);
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first device is checked. Its number must be exactly 11 characters
                    // after trimming, and a 10- or 12-character entry shows the toast. Its device
                    // password and the app password must not be blank. Devices 2 to 5 may be left
                    // empty.
                    if (et_phoneNo.getText().toString().trim().length() != 11) {
                        Toast.makeText(getApplicationContext(),
                                R.string.enter_correct_phone, Toast.LENGTH_LONG).show();
                    } else if (et_pass.getText().toString().trim().length() == 0){
                        Toast.makeText(getApplicationContext(),
                                R.string.enter_pass, Toast.LENGTH_LONG).show();
                    } else if (et_app_pass.getText().toString().trim().length() == 0){
                        Toast.makeText(getApplicationContext(),
                                R.string.enter_app_pass, Toast.LENGTH_LONG).show();
                    } else {

                        // The length checks trim the text, but the text is saved exactly as it was
                        // typed.
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putString("phone", et_phoneNo.getText().toString());
                        editor.putString("pass", et_pass.getText().toString());
                        editor.putString("phone2", et_phoneNo2.getText().toString());
                        editor.putString("pass2", et_pass2.getText().toString());
                        editor.putString("phone3", et_phoneNo3.getText().toString());
                        editor.putString("pass3", et_pass3.getText().toString());
                        editor.putString("phone4", et_phoneNo4.getText().toString());
                        editor.putString("pass4", et_pass4.getText().toString());
                        editor.putString("phone5", et_phoneNo5.getText().toString());
                        editor.putString("pass5", et_pass5.getText().toString());
                        editor.putString("app_pass", et_app_pass.getText().toString());
                        // commit writes synchronously, so the getString calls that follow already
                        // see the new values.
                        editor.commit();

                        // These two lines make device 1 the active device even if the picker is
                        // closed with nothing checked.
                        phoneNo = setting.getString("phone", null);
                        pass = setting.getString("pass", null);

                        first_dialog.dismiss();

                        Toast.makeText(getApplicationContext(),
                                R.string.setting_changed, Toast.LENGTH_LONG).show();

                        // This picker is the same as the one in the password branch. Both set
                        // phoneNo, pass and device together so onStart can reload the same device
                        // later.
                        final Dialog select_dev = new Dialog(context);
                        select_dev.setContentView(R.layout.select_device);
                        select_dev.setTitle(R.string.title_select);
                        select_dev.setCancelable(false);

                        final RadioButton rb_dev1 = (RadioButton) select_dev.findViewById(R.id.rb_dev1);
                        final RadioButton rb_dev2 = (RadioButton) select_dev.findViewById(R.id.rb_dev2);
                        final RadioButton rb_dev3 = (RadioButton) select_dev.findViewById(R.id.rb_dev3);
                        final RadioButton rb_dev4 = (RadioButton) select_dev.findViewById(R.id.rb_dev4);
                        final RadioButton rb_dev5 = (RadioButton) select_dev.findViewById(R.id.rb_dev5);
                        Button enter_dev = (Button) select_dev.findViewById(R.id.btn_enter_select);


                        // The numbers are reloaded so the labels show what was just saved. A
                        // device left blank has an empty number, so its label is only the fixed
                        // text.
                        phoneNo =  setting.getString("phone", null);
                        phoneNo2 =  setting.getString("phone2", null);
                        phoneNo3 =  setting.getString("phone3", null);
                        phoneNo4 =  setting.getString("phone4", null);
                        phoneNo5 =  setting.getString("phone5", null);

                        // Each label is the stored number followed directly by a fixed ordinal
                        // text, with no separator between them.
                        rb_dev1.setText(phoneNo + "دستگاه اول");
                        rb_dev2.setText(phoneNo2 + "دستگاه دوم");
                        rb_dev3.setText(phoneNo3 + "دستگاه سوم");
                        rb_dev4.setText(phoneNo4 + "دستگاه چهارم");
                        rb_dev5.setText(phoneNo5 + "دستگاه پنجم");

                        enter_dev.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The checks are separate ifs and not an else chain. If more than
                                // one box were checked, the last match would win. If none is
                                // checked, phoneNo, pass and device keep their earlier values,
                                // which are device 1's.
                                if (rb_dev1.isChecked()) {
                                    phoneNo =  setting.getString("phone", null);
                                    pass =  setting.getString("pass", null);
                                    // With device set to "", onStart's "phone" + device resolves
                                    // to "phone".
                                    device = "";
                                }
                                if (rb_dev2.isChecked()){
                                    // Suffix "2" makes onStart read "phone2" and "pass2". Devices
                                    // 3 to 5 follow the same pattern.
                                    phoneNo =  setting.getString("phone2", null);
                                    pass =  setting.getString("pass2", null);
                                    device = "2";
                                }
                                if (rb_dev3.isChecked()){
                                    phoneNo =  setting.getString("phone3", null);
                                    pass =  setting.getString("pass3", null);
                                    device = "3";
                                }
                                if (rb_dev4.isChecked()){
                                    phoneNo =  setting.getString("phone4", null);
                                    pass =  setting.getString("pass4", null);
                                    device = "4";
                                }
                                if (rb_dev5.isChecked()){
                                    phoneNo =  setting.getString("phone5", null);
                                    pass =  setting.getString("pass5", null);
                                    device = "5";
                                }
                                select_dev.dismiss();
                            }
                        });
                        select_dev.show();
                    }
                }
            });
            first_dialog.show();
        } else {
            // This branch runs on every launch after setup. Nothing else is usable until the app
            // password matches or the user exits.
            final Dialog pass_dialog = new Dialog(context);
            pass_dialog.setContentView(R.layout.pass_dialog);
            pass_dialog.setTitle(R.string.title_pass);
            pass_dialog.setCancelable(false);
            final EditText et_app_pass = (EditText) pass_dialog.findViewById(R.id.et_enter_app_pass);
            Button btn_enter = (Button) pass_dialog.findViewById(R.id.btn_enter);
            Button btn_exit = (Button) pass_dialog.findViewById(R.id.btn_exit);
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comparison is exact, so it is case-sensitive and spaces count. After
                    // setup "app_pass" is always stored, so equals never sees null.
                    if (et_app_pass.getText().toString().equals(setting.getString("app_pass", null))){
                        Toast.makeText(getApplicationContext(),
                                R.string.welcome, Toast.LENGTH_LONG).show();
                        pass_dialog.dismiss();

                        // From here the flow is the same device picker as after first-run setup.
                        final Dialog select_dev = new Dialog(context);
                        select_dev.setContentView(R.layout.select_device);
                        select_dev.setTitle(R.string.title_select);
                        select_dev.setCancelable(false);

                        final RadioButton rb_dev1 = (RadioButton) select_dev.findViewById(R.id.rb_dev1);
                        final RadioButton rb_dev2 = (RadioButton) select_dev.findViewById(R.id.rb_dev2);
                        final RadioButton rb_dev3 = (RadioButton) select_dev.findViewById(R.id.rb_dev3);
                        final RadioButton rb_dev4 = (RadioButton) select_dev.findViewById(R.id.rb_dev4);
                        final RadioButton rb_dev5 = (RadioButton) select_dev.findViewById(R.id.rb_dev5);
                        Button enter_dev = (Button) select_dev.findViewById(R.id.btn_enter_select);


                        // The numbers come from preferences here because SettingsActivity may have
                        // changed them since the last launch.
                        phoneNo =  setting.getString("phone", null);
                        phoneNo2 =  setting.getString("phone2", null);
                        phoneNo3 =  setting.getString("phone3", null);
                        phoneNo4 =  setting.getString("phone4", null);
                        phoneNo5 =  setting.getString("phone5", null);

                        rb_dev1.setText(phoneNo + "دستگاه اول");
                        rb_dev2.setText(phoneNo2 + "دستگاه دوم");
                        rb_dev3.setText(phoneNo3 + "دستگاه سوم");
                        rb_dev4.setText(phoneNo4 + "دستگاه چهارم");
                        rb_dev5.setText(phoneNo5 + "دستگاه پنجم");

                        enter_dev.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (rb_dev1.isChecked()) {
                                    phoneNo =  setting.getString("phone", null);
                                    pass =  setting.getString("pass", null);
                                    device = "";
                                }
                                if (rb_dev2.isChecked()){
                                    phoneNo =  setting.getString("phone2", null);
                                    pass =  setting.getString("pass2", null);
                                    device = "2";
                                }
                                if (rb_dev3.isChecked()){
                                    phoneNo =  setting.getString("phone3", null);
                                    pass =  setting.getString("pass3", null);
                                    device = "3";
                                }
                                if (rb_dev4.isChecked()){
                                    phoneNo =  setting.getString("phone4", null);
                                    pass =  setting.getString("pass4", null);
                                    device = "4";
                                }
                                if (rb_dev5.isChecked()){
                                    phoneNo =  setting.getString("phone5", null);
                                    pass =  setting.getString("pass5", null);
                                    device = "5";
                                }
                                select_dev.dismiss();
                            }
                        });
                        select_dev.show();

                    } else {
                        // A wrong password shows a toast and vibrates for 500 ms, and the dialog
                        // stays open for another try.
                        Toast.makeText(getApplicationContext(),
                                R.string.wrong_pass, Toast.LENGTH_SHORT).show();
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    }
                }
            });
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because the dialog cannot be cancelled, exit is the only way to leave
                    // without the password, and it finishes the whole activity.
                    finish();
                }
            });
            pass_dialog.show();
        }

        btn_charge = (Button) findViewById(R.id.btn_charge);
        btn_change_pass = (Button) findViewById(R.id.btn_device_pass);
        btn_inquiry = (Button) findViewById(R.id.btn_inquiry);
        btn_output = (Button) findViewById(R.id.btn_output);
        btn_phoner_off = (Button) findViewById(R.id.btn_phoner);
        btn_phoner_on = (Button) findViewById(R.id.btn_phoner_on);
        btn_alarm_off = (Button) findViewById(R.id.btn_alarm_off);
        btn_alarm_on = (Button) findViewById(R.id.btn_alarm_on);
        btn_stop = (Button) findViewById(R.id.btn_stop);
        btn_pass = (Button) findViewById(R.id.btn_pass);
        btn_report = (Button) findViewById(R.id.btn_report);
        btn_timing = (Button) findViewById(R.id.btn_timing);
        btn_setting = (Button) findViewById(R.id.btn_setting);
        btn_abaut = (Button) findViewById(R.id.btn_abaut);


        // The charge code must be 1 to 20 characters after trimming. With pass 1234 and code 5555
        // the command is "*1234*72#5555#". Passing charge_dialog lets the confirmation close it on
        // yes.
        btn_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                final Dialog charge_dialog = new Dialog(context);
                charge_dialog.setContentView(R.layout.charge_dialog);
                charge_dialog.setTitle(R.string.title_charge);
                charge_code = (TextView) charge_dialog.findViewById(R.id.charge_code);
                Button btn_send = (Button) charge_dialog.findViewById(R.id.btn_send);
                Button btn_back = (Button) charge_dialog.findViewById(R.id.btn_back);
                btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = charge_code.getText().toString().trim();
                        if (code.length() <= 20 && code.length() !=0 ) {
                            sms = "*" + pass + "*72#" + code + "#";
                            sure_dialog(charge_dialog);

                        } else {
                            Toast.makeText(getApplicationContext(),
                                    R.string.enter_correct_code, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                btn_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        charge_dialog.dismiss();
                    }
                });
                charge_dialog.show();
            }
        });

        // Inquiry uses its own yes/no dialog and sends directly on yes, so it never goes through
        // sure_dialog.
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                final Dialog inquiry_dialog = new Dialog(context);
                inquiry_dialog.setContentView(R.layout.inquiry_dialog);
                inquiry_dialog.setTitle(R.string.title_inquiry);
                Button btn_yes = (Button) inquiry_dialog.findViewById(R.id.btn_yes);
                Button btn_no = (Button) inquiry_dialog.findViewById(R.id.btn_no);
                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This local sms hides the field, so sending an inquiry leaves the shared
                        // command text unchanged.
                        String sms = "*" + pass + "*75#";
                        sendSMS(phoneNo, sms);
                        inquiry_dialog.dismiss();
                    }
                });
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inquiry_dialog.dismiss();
                    }
                });
                inquiry_dialog.show();
            }
        });

        // The output dialog joins an output digit and a status digit into the command code.
        btn_output.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                final Dialog output_dialog = new Dialog(context);
                output_dialog.setContentView(R.layout.output_dialog);
                output_dialog.setTitle(R.string.title_output);
                Button btn_send = (Button) output_dialog.findViewById(R.id.btn_send);
                Button btn_back = (Button) output_dialog.findViewById(R.id.btn_back);

                outputsMenu = (Spinner) output_dialog.findViewById(R.id.outputs_menu);
                outputStatus = (Spinner) output_dialog.findViewById(R.id.status_menu);


                btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner text is compared with string resources, so these checks
                        // follow the app's current language. The outputs output2 to output5 map to
                        // the digits 2 to 5.
                        outputs_menu = outputsMenu.getSelectedItem().toString();
                        output_status = outputStatus.getSelectedItem().toString();
                        String s = null;

                        if (outputs_menu.equals(getResources().getString(R.string.output2))) {
                            s = "2";
                        } else if (outputs_menu.equals(getResources().getString(R.string.output3))) {
                            s = "3";
                        } else if (outputs_menu.equals(getResources().getString(R.string.output4))) {
                            s = "4";
                        } else if (outputs_menu.equals(getResources().getString(R.string.output5))) {
                            s = "5";
                        }

                        // "on" adds 1 and "off" adds 0, and any other status adds 2. For example,
                        // output3 with off gives s = "30", and with pass 1234 the command is
                        // "*1234*30#".
                        if (output_status.equals(getResources().getString(R.string.on))) {
                            s = s + "1";
                        } else if (output_status.equals(getResources().getString(R.string.off))){
                            s = s + "0";
                        } else {s = s + "2";}
                        sms = "*" + pass + "*" + s + "#";

                        sure_dialog(output_dialog);
                    }
                });

                btn_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        output_dialog.dismiss();
                    }
                });

                output_dialog.show();

            }
        });

        // device_dialog has no content and is never shown. It exists only so that sure_dialog has
        // something to dismiss on yes, which has no visible effect.
        btn_phoner_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                final Dialog device_dialog = new Dialog(context);

                // Codes 60 and 61 here, and 10 and 11 below, fill the slot in "*<pass>*<code>#".
                // Example: pass 1234 gives "*1234*60#".
                sms = "*" + pass + "*60#";
                sure_dialog(device_dialog);

            }
        });

        btn_phoner_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                final Dialog device_dialog = new Dialog(context);

                sms = "*" + pass + "*61#";
                sure_dialog(device_dialog);

            }
        });

        btn_alarm_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                final Dialog device_dialog = new Dialog(context);

                sms = "*" + pass + "*10#";
                sure_dialog(device_dialog);

            }
        });

        btn_alarm_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                final Dialog device_dialog = new Dialog(context);

                sms = "*" + pass + "*11#";
                sure_dialog(device_dialog);

            }
        });

        // Like inquiry, stop sends "*<pass>*70#" straight from its own yes button and uses a local
        // sms.
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                final Dialog inquiry_dialog = new Dialog(context);
                inquiry_dialog.setContentView(R.layout.inquiry_dialog);
                inquiry_dialog.setTitle(R.string.title_stop);
                Button btn_yes = (Button) inquiry_dialog.findViewById(R.id.btn_yes);
                Button btn_no = (Button) inquiry_dialog.findViewById(R.id.btn_no);
                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String sms = "*" + pass + "*70#";
                        sendSMS(phoneNo, sms);
                        inquiry_dialog.dismiss();
                    }
                });
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inquiry_dialog.dismiss();
                    }
                });
                inquiry_dialog.show();
            }
        });

        // Sending a new device password does not change the stored "pass" value, so later commands
        // still use the old password until that key is changed.
        btn_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                final Dialog device_pass = new Dialog(context);
                device_pass.setContentView(R.layout.device_pass_dialog);
                device_pass.setTitle(R.string.title_charge);
                new_device_pass = (TextView) device_pass.findViewById(R.id.et_device_pass);
                Button btn_send = (Button) device_pass.findViewById(R.id.btn_send2);
                Button btn_back = (Button) device_pass.findViewById(R.id.btn_back2);
                btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = new_device_pass.getText().toString().trim();
                        // The new device password must be exactly 4 characters after trimming. It
                        // is sent as "*<pass>*76#<code>#".
                        if (code.length() == 4) {
                            sms = "*" + pass + "*76#" + code + "#";
                            sure_dialog(device_pass);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    R.string.enter_correct_pass, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                btn_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        device_pass.dismiss();
                    }
                });
                device_pass.show();
            }
        });

        // Unlike most buttons, report gives no haptic feedback. It confirms "*<pass>*74#" through
        // sure_dialog.
        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog report_dialog = new Dialog(context);
                sms = "*" + pass + "*74#";
                sure_dialog(report_dialog);

            }
        });

        // The timing screen offers two independent schedules, and each has an on time and an off
        // time. The first uses slots 1 to 3 with Alarm_on1 and Alarm_off1, and the second uses
        // slots 4 to 6 with Alarm_on2 and Alarm_off2.
        btn_timing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog select_time = new Dialog(context);
                select_time.setContentView(R.layout.select_on_off_time);
                select_time.setTitle(R.string.title_alarm);
                Button btn_1st = (Button) select_time.findViewById(R.id.btn_1st);
                Button btn_2nd = (Button) select_time.findViewById(R.id.btn_2nd);
                Button btn_back = (Button) select_time.findViewById(R.id.btn_b);
                btn_1st.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog on_off_time = new Dialog(context);
                        on_off_time.setContentView(R.layout.time_on_off);
                        on_off_time.setTitle(R.string.title_alarm);
                        final TimePicker timePicker_on = (TimePicker) on_off_time.findViewById(R.id.tp_on);
                        final TimePicker timePicker_off = (TimePicker) on_off_time.findViewById(R.id.tp_off);
                        Button btn_send = (Button) on_off_time.findViewById(R.id.btn_send_timing);
                        Button btn_back = (Button) on_off_time.findViewById(R.id.btn_back_timing);
                        final Switch sw_auto = (Switch) on_off_time.findViewById(R.id.send_auto);

                        // getValue gives null for a slot never saved. The switch starts checked
                        // only when "enable" was saved earlier.
                        if ("enable".equals(sh.getValue(context, "3"))) {sw_auto.setChecked(true);}

                        btn_send.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // calSet starts as now, takes the picked hour and minute, and has
                                // its seconds and milliseconds cleared. If the result is not
                                // strictly after now, it moves one day ahead. At 14:30:20, a pick
                                // of 14:30 gives 14:30 tomorrow and a pick of 15:00 gives 15:00
                                // today.
                                Calendar calNow = Calendar.getInstance();
                                Calendar calSet = (Calendar) calNow.clone();
                                calSet.set(Calendar.HOUR_OF_DAY, timePicker_on.getCurrentHour());
                                calSet.set(Calendar.MINUTE, timePicker_on.getCurrentMinute());
                                calSet.set(Calendar.SECOND, 0);
                                calSet.set(Calendar.MILLISECOND, 0);
                                if (calSet.compareTo(calNow) <= 0) { calSet.add(Calendar.DATE, 1); }

                                // These slots take the device that is active right now. Switching
                                // device later does not change them until this dialog is sent
                                // again.
                                sh.save(context, phoneNo ,"1");
                                sh.save(context, pass ,"2");
                                // setAlarm receives calSet by reference, so the alarm time is
                                // fixed before calSet is changed for the off time.
                                setAlarm(calSet, "1");

                                // calSet keeps the date the on time gave it. Only the hour,
                                // minute, seconds and milliseconds are reset, and then it moves
                                // one more day only if it is still not after calNow.
                                calSet.set(Calendar.HOUR_OF_DAY, timePicker_off.getCurrentHour());
                                calSet.set(Calendar.MINUTE, timePicker_off.getCurrentMinute());
                                calSet.set(Calendar.SECOND, 0);
                                calSet.set(Calendar.MILLISECOND, 0);
                                if (calSet.compareTo(calNow) <= 0) { calSet.add(Calendar.DATE, 1); }
                                sh.save(context, phoneNo ,"1");
                                sh.save(context, pass ,"2");
                                // The switch state is stored as "enable" or "disable", and the
                                // next opening of this dialog reads it back to set the switch.
                                if (sw_auto.isChecked()) {
                                    sh.save(context, "enable" ,"3");
                                } else sh.save(context, "disable" ,"3");
                                setAlarm_off(calSet, "1");
                                on_off_time.dismiss();
                            }
                        });
                        btn_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                on_off_time.dismiss();
                            }
                        });
                        on_off_time.show();
                    }
                });
                // This block repeats the first schedule with slots "4", "5" and "6" and index "2".
                btn_2nd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog on_off_time = new Dialog(context);
                        on_off_time.setContentView(R.layout.time_on_off);
                        on_off_time.setTitle(R.string.title_alarm);
                        final TimePicker timePicker_on = (TimePicker) on_off_time.findViewById(R.id.tp_on);
                        final TimePicker timePicker_off = (TimePicker) on_off_time.findViewById(R.id.tp_off);
                        Button btn_send = (Button) on_off_time.findViewById(R.id.btn_send_timing);
                        Button btn_back = (Button) on_off_time.findViewById(R.id.btn_back_timing);
                        final Switch sw_auto = (Switch) on_off_time.findViewById(R.id.send_auto);

                        if ("enable".equals(sh.getValue(context, "6"))) {sw_auto.setChecked(true);}
                        btn_send.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Calendar calNow = Calendar.getInstance();
                                Calendar calSet = (Calendar) calNow.clone();
                                calSet.set(Calendar.HOUR_OF_DAY, timePicker_on.getCurrentHour());
                                calSet.set(Calendar.MINUTE, timePicker_on.getCurrentMinute());
                                calSet.set(Calendar.SECOND, 0);
                                calSet.set(Calendar.MILLISECOND, 0);
                                if (calSet.compareTo(calNow) <= 0) { calSet.add(Calendar.DATE, 1); }
                                // These slots hold the second schedule's device, kept apart from
                                // slots 1 and 2 so the two schedules can target different devices.
                                sh.save(context, phoneNo ,"4");
                                sh.save(context, pass ,"5");
                                setAlarm(calSet, "2");

                                calSet.set(Calendar.HOUR_OF_DAY, timePicker_off.getCurrentHour());
                                calSet.set(Calendar.MINUTE, timePicker_off.getCurrentMinute());
                                calSet.set(Calendar.SECOND, 0);
                                calSet.set(Calendar.MILLISECOND, 0);
                                if (calSet.compareTo(calNow) <= 0) { calSet.add(Calendar.DATE, 1); }
                                sh.save(context, phoneNo ,"4");
                                sh.save(context, pass ,"5");
                                if (sw_auto.isChecked()) {
                                    sh.save(context, "enable" ,"6");
                                } else sh.save(context, "disable" ,"6");
                                setAlarm_off(calSet, "2");
                                on_off_time.dismiss();
                            }
                        });
                        btn_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                on_off_time.dismiss();
                            }
                        });
                        on_off_time.show();
                    }
                });
                btn_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select_time.dismiss();
                    }
                });
                select_time.show();

            }
        });

        // Changes made in SettingsActivity take effect through onStart when this screen returns.
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settings_activity = new Intent(context, SettingsActivity.class);
                startActivity(settings_activity);
            }
        });

        btn_abaut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The about dialog has no buttons, so it closes with back or an outside tap.
                final Dialog show_about = new Dialog(context);
                show_about.setTitle(R.string.link_to_sources);
                show_about.setContentView(R.layout.about);
                show_about.show();
            }
        });

    }
    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**
     * Both items open an activity and then fall through to the superclass, whose return value
     * becomes the result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent settings_activity = new Intent(this, SettingsActivity.class);
            startActivity(settings_activity);
        }
        if (id == R.id.action_sms_list) {
            Intent sms_list_activity = new Intent(this, Sms_list.class);
            startActivity(sms_list_activity);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // onStart runs on every return to this screen, for example back from SettingsActivity. It
        // reloads the active device, so numbers and passwords edited there take effect.
        setting = PreferenceManager.getDefaultSharedPreferences(this);
        // onStart also runs on first launch right after onCreate. At that point device is still
        // "", so device 1's values are loaded before any picker choice is made.
        phoneNo =  setting.getString("phone" + device, null);
        pass =  setting.getString("pass" + device, null);
        super.onStart();
    }

    /**
     * Index "1" schedules Alarm_on1 and index "2" schedules Alarm_on2, and any other index
     * schedules nothing. RTC_WAKEUP fires at wall-clock time even when the device is asleep, and
     * INTERVAL_DAY repeats every 86,400,000 ms from the first trigger.
     */
    private void setAlarm(Calendar targetCal, String index){
        if (index == "1"){
            Intent intent = new Intent(getBaseContext(), Alarm_on1.class);
            // Flags 0 and a fixed request code mean a later call for the same class matches this
            // PendingIntent, so AlarmManager replaces the earlier schedule instead of adding a
            // second one.
            PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), RQS_1, intent, 0);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        }
        if (index == "2"){
            Intent intent = new Intent(getBaseContext(), Alarm_on2.class);
            PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), RQS_1, intent, 0);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        }
    }

    /**
     * This mirrors setAlarm for the off receivers. Alarm_off1 and Alarm_off2 give PendingIntents
     * distinct from the on ones, so setting an off time leaves the on alarm scheduled.
     */
    private void setAlarm_off(Calendar targetCal, String index){
        if (index == "1"){
            Intent intent = new Intent(getBaseContext(), Alarm_off1.class);
            PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), RQS_1, intent, 0);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        }
        if (index == "2"){
            Intent intent = new Intent(getBaseContext(), Alarm_off2.class);
            PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), RQS_1, intent, 0);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        }

    }

    /**
     * Yes sends the current phoneNo and sms and closes both the confirmation and current_dial. No
     * closes only the confirmation, so the input dialog stays open for editing.
     */
    public void sure_dialog(final Dialog current_dial){
        final Dialog inquiry_dialog = new Dialog(context);
        inquiry_dialog.setContentView(R.layout.inquiry_dialog);
        inquiry_dialog.setTitle(R.string.title_sure);
        Button btn_yes = (Button) inquiry_dialog.findViewById(R.id.btn_yes);
        Button btn_no = (Button) inquiry_dialog.findViewById(R.id.btn_no);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS(phoneNo, sms);
                inquiry_dialog.dismiss();
                current_dial.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inquiry_dialog.dismiss();
            }
        });
        inquiry_dialog.show();
    }

    /**
     * These fields hold the pending message while the SEND_SMS request is open, so
     * onRequestPermissionsResult can still send it. A second sendSMS before the answer overwrites
     * them, and only the last message is sent.
     */
    String MESSAGE;
    String PHONE_NUMBER;

    /**
     * The only checks here are that a number exists and that the permission is held. The message
     * text is passed on unchanged.
     */
    private void sendSMS(String phoneNumber, String message) {
        // A device left blank in setup has no number, which SmsManager refuses.
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getApplicationContext(),
                    R.string.enter_correct_phone, Toast.LENGTH_LONG).show();
            return;
        }
        // These are stored before checkPermission because sending may happen later, from
        // onRequestPermissionsResult.
        PHONE_NUMBER = phoneNumber;
        MESSAGE = message;
        checkPermission();
    }

    /**
     * Both stay null until the first send, and onDestroy unregisters them only if they were
     * created.
     */
    BroadcastReceiver sentReceiver, deliveredReceiver;

    /**
     * The SENT and DELIVERED action strings must match the IntentFilters registered below, or the
     * status toasts never appear. Result codes not listed in a switch show no toast. The two
     * receivers are registered on the first send only and serve every later one.
     */
    private void newSendMessage(){
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // Request code 0 and the fixed actions give equal intents on every send, so each send gets
        // the same PendingIntent and the registered receivers handle all of them.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(DELIVERED), 0);

//---when the SMS has been sent---
        if (sentReceiver == null) registerReceiver(sentReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // getResultCode gives the result that SmsManager attached when it fired sentPI.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), R.string.sms_sent,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(getBaseContext(), R.string.sms_notsend,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(getBaseContext(), R.string.no_service,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        // This case shows literal text and not a string resource.
                        Toast.makeText(getBaseContext(), "Null PDU",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(getBaseContext(), R.string.radio_off,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(SENT));

//---when the SMS has been delivered---
        if (deliveredReceiver == null) registerReceiver(deliveredReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Delivery reports arrive only when the network returns one, so this toast may
                // never appear even after a successful send.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), R.string.delivered,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), R.string.not_deliverd,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        // A null service-center address makes SmsManager use the default center. The text goes out
        // as a single message.
        SmsManager.getDefault().sendTextMessage(PHONE_NUMBER, null, MESSAGE, sentPI, deliveredPI);
    }


    @Override
    protected void onDestroy() {
        // Calling unregisterReceiver on a receiver that was never registered throws
        // IllegalArgumentException, which is why both calls are guarded.
        if (sentReceiver != null) unregisterReceiver(sentReceiver);
        if (deliveredReceiver != null) unregisterReceiver(deliveredReceiver);
        super.onDestroy();
    }

    /**
     * This code is matched in onRequestPermissionsResult. It has the same value as RQS_1 but is
     * used separately.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;

    /**
     * Sends only when SEND_SMS is already granted. Otherwise this call only asks for the
     * permission, and onRequestPermissionsResult sends once it is granted. Both request branches
     * make the same request.
     */
    protected void checkPermission(){
        // Asking every time matters because the user can revoke SEND_SMS in system settings
        // between sends.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.SEND_SMS)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_SEND_SMS);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_SEND_SMS);
            }
        } else {

            newSendMessage();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the request is denied, or the result comes back with an empty array when the prompt
        // is dismissed, nothing is sent and no message appears, while PHONE_NUMBER and MESSAGE
        // keep the pending values.
        if (requestCode == MY_PERMISSIONS_REQUEST_SEND_SMS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            newSendMessage();
        }
    }
}
