/*
 * Shows a dialog of six radio buttons for picking no sound or one of five lock sounds, starting
 * from the choice stored in preferences for either gestures or locking. onCreate reads the stored
 * id, binds the views, checks the matching button, and only then attaches the listeners. Each new
 * check updates soundId, plays a preview for the five sounds, and unchecks the other buttons by
 * hand. OK and Cancel both dismiss the dialog and report to the SoundListener. The dialog itself
 * saves nothing; the listener receives the chosen id.
 */
package com.alrerel.doubletap.new2019.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.alrerel.doubletap.new2019.R;
import com.alrerel.doubletap.new2019.listeners.SoundListener;
import com.alrerel.doubletap.new2019.utils.PreferenceUtils;
import com.alrerel.doubletap.new2019.utils.Utils;
import com.alrerel.doubletap.new2019.widgets.RadioButtonCustom;
import com.alrerel.doubletap.new2019.widgets.TVTitle;

public class SoundDialog extends AlertDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context context;
    /**
     * Picks which stored preference seeds the dialog: the gesture sound when true, the lock sound
     * otherwise.
     */
    private boolean isGesture;
    /**
     * Current selection: 0 means no sound, otherwise one of R.raw.lock_1 to R.raw.lock_5. onClick
     * passes this value to the listener on OK.
     */
    private int soundId;

    private TVTitle tvCancel, tvOk;
    private RadioButtonCustom rb_no_sound, rb_sound_1, rb_sound_2, rb_sound_3, rb_sound_4, rb_sound_5;
    private SoundListener mListener;

    /**
     * Only stores the arguments; the views don't exist until onCreate runs.
     */
    public SoundDialog(Context context, boolean isGesture, SoundListener listener) {
        super(context);
        this.context = context;
        this.isGesture = isGesture;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sound);
        if (isGesture)
            soundId = new PreferenceUtils().getGestureSound(context);
        else soundId = new PreferenceUtils().getLockSound(context);
        // Order matters: declareUI checks the initial button before initAction attaches listeners,
        // so opening the dialog doesn't fire onCheckedChanged and play a preview.
        initUI();
        declareUI();
        initAction();
    }

    private void initUI() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvOk = findViewById(R.id.tv_ok);
        rb_no_sound = findViewById(R.id.rb_no_sound);
        rb_sound_1 = findViewById(R.id.rb_sound_1);
        rb_sound_2 = findViewById(R.id.rb_sound_2);
        rb_sound_3 = findViewById(R.id.rb_sound_3);
        rb_sound_4 = findViewById(R.id.rb_sound_4);
        rb_sound_5 = findViewById(R.id.rb_sound_5);
    }

    private void declareUI() {
        // A stored id that matches none of these cases leaves every button unchecked while soundId
        // keeps that value, so OK returns it unchanged.
        switch (soundId){
            case 0:
                rb_no_sound.setChecked(true);
                rb_sound_1.setChecked(false);
                rb_sound_2.setChecked(false);
                rb_sound_3.setChecked(false);
                rb_sound_4.setChecked(false);
                rb_sound_5.setChecked(false);
                break;
            case R.raw.lock_1:
                rb_no_sound.setChecked(false);
                rb_sound_1.setChecked(true);
                rb_sound_2.setChecked(false);
                rb_sound_3.setChecked(false);
                rb_sound_4.setChecked(false);
                rb_sound_5.setChecked(false);
                break;
            case R.raw.lock_2:
                rb_no_sound.setChecked(false);
                rb_sound_1.setChecked(false);
                rb_sound_2.setChecked(true);
                rb_sound_3.setChecked(false);
                rb_sound_4.setChecked(false);
                rb_sound_5.setChecked(false);
                break;
            case R.raw.lock_3:
                rb_no_sound.setChecked(false);
                rb_sound_1.setChecked(false);
                rb_sound_2.setChecked(false);
                rb_sound_3.setChecked(true);
                rb_sound_4.setChecked(false);
                rb_sound_5.setChecked(false);
                break;
            case R.raw.lock_4:
                rb_no_sound.setChecked(false);
                rb_sound_1.setChecked(false);
                rb_sound_2.setChecked(false);
                rb_sound_3.setChecked(false);
                rb_sound_4.setChecked(true);
                rb_sound_5.setChecked(false);
                break;
            case R.raw.lock_5:
                rb_no_sound.setChecked(false);
                rb_sound_1.setChecked(false);
                rb_sound_2.setChecked(false);
                rb_sound_3.setChecked(false);
                rb_sound_4.setChecked(false);
                rb_sound_5.setChecked(true);
                break;
        }
    }

    private void initAction() {
        rb_no_sound.setOnCheckedChangeListener(this);
        rb_sound_1.setOnCheckedChangeListener(this);
        rb_sound_2.setOnCheckedChangeListener(this);
        rb_sound_3.setOnCheckedChangeListener(this);
        rb_sound_4.setOnCheckedChangeListener(this);
        rb_sound_5.setOnCheckedChangeListener(this);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * Preview only: playing a sound here changes no stored setting.
     */
    private void playSound(int soundId, Context context) {
        new Utils().playSoundAndVibrate(context, soundId, 0);
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss before notifying the listener. Cancel does not pass soundId, so
        // any selection made while the dialog was open is dropped.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                mListener.onCancelClicked();
                break;
            case R.id.tv_ok:
                dismiss();
                mListener.onOkClicked(soundId);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The buttons are not joined in a group, so each branch unchecks the others itself to keep
        // a single selection. Those setChecked(false) calls re-enter this method with isChecked
        // false, and the guards ignore them, so only the newly checked button changes soundId.
        // Example: tapping rb_sound_3 sets soundId to R.raw.lock_3, plays it, then clears the
        // other five.
        switch (buttonView.getId()) {
            case R.id.rb_no_sound:
                // The silent option plays no preview.
                if (isChecked) {
                    soundId = 0;
                    rb_sound_1.setChecked(false);
                    rb_sound_2.setChecked(false);
                    rb_sound_3.setChecked(false);
                    rb_sound_4.setChecked(false);
                    rb_sound_5.setChecked(false);
                }
                break;
            case R.id.rb_sound_1:
                if (isChecked) {
                    soundId = R.raw.lock_1;
                    playSound(soundId, context);
                    rb_no_sound.setChecked(false);
                    rb_sound_2.setChecked(false);
                    rb_sound_3.setChecked(false);
                    rb_sound_4.setChecked(false);
                    rb_sound_5.setChecked(false);
                }
                break;
            case R.id.rb_sound_2:
                if (isChecked) {
                    soundId = R.raw.lock_2;
                    playSound(soundId, context);
                    rb_no_sound.setChecked(false);
                    rb_sound_1.setChecked(false);
                    rb_sound_3.setChecked(false);
                    rb_sound_4.setChecked(false);
                    rb_sound_5.setChecked(false);
                }
                break;
            case R.id.rb_sound_3:
                if (isChecked) {
                    soundId = R.raw.lock_3;
                    playSound(soundId, context);
                    rb_no_sound.setChecked(false);
                    rb_sound_1.setChecked(false);
                    rb_sound_2.setChecked(false);
                    rb_sound_4.setChecked(false);
                    rb_sound_5.setChecked(false);
                }
                break;
            case R.id.rb_sound_4:
                if (isChecked) {
                    soundId = R.raw.lock_4;
                    playSound(soundId, context);
                    rb_no_sound.setChecked(false);
                    rb_sound_1.setChecked(false);
                    rb_sound_2.setChecked(false);
                    rb_sound_3.setChecked(false);
                    rb_sound_5.setChecked(false);
                }
                break;
            case R.id.rb_sound_5:
                if (isChecked) {
                    soundId = R.raw.lock_5;
                    playSound(soundId, context);
                    rb_no_sound.setChecked(false);
                    rb_sound_1.setChecked(false);
                    rb_sound_2.setChecked(false);
                    rb_sound_3.setChecked(false);
                    rb_sound_4.setChecked(false);
                }
                break;
        }
    }

}
