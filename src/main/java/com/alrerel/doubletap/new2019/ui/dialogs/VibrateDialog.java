/*
 * Shows the stored unlock or lock vibration duration, chosen by isGesture, as three radio buttons
 * and reports the picked duration through the listener. onCreate loads the value, checks the
 * matching button and only then attaches listeners, so setting the first state plays no preview.
 * Each newly checked button sets vibrateDuration, vibrates once at that length and unchecks the
 * other two. OK hands over the current value and Cancel hands over nothing; both dismiss the
 * dialog first.
 */
package com.alrerel.doubletap.new2019.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.alrerel.doubletap.new2019.R;
import com.alrerel.doubletap.new2019.listeners.VibrateListener;
import com.alrerel.doubletap.new2019.utils.PreferenceUtils;
import com.alrerel.doubletap.new2019.utils.Utils;
import com.alrerel.doubletap.new2019.widgets.RadioButtonCustom;
import com.alrerel.doubletap.new2019.widgets.TVTitle;

/**
 * Lets the user pick no vibration, 500 ms or one second. The choice is passed to the listener on
 * OK; nothing is saved here.
 */
public class VibrateDialog extends AlertDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context context;
    private boolean isGesture;
    /**
     * Starts as the stored value. A stored value other than 0, 500 or 1000 checks no button and is
     * returned unchanged on OK unless the user picks one.
     */
    private long vibrateDuration;

    private TVTitle tvCancel, tvOk;
    private RadioButtonCustom rb_no_vibrate, rb_vibrate_500, rb_vibrate_1000;
    private VibrateListener mListener;

    public VibrateDialog(Context context, boolean isGesture, VibrateListener listener) {
        super(context);
        this.context = context;
        this.isGesture = isGesture;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vibrate);
        if (isGesture)
            vibrateDuration = new PreferenceUtils().getGestureVibrateDuration(context);
        else vibrateDuration = new PreferenceUtils().getLockVibrateDuration(context);
        initUI();
        // Runs before initAction, while no listener is attached, so the initial setChecked calls
        // trigger no preview vibration.
        declareUI();
        initAction();
    }

    private void initUI() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvOk = findViewById(R.id.tv_ok);
        rb_no_vibrate = findViewById(R.id.rb_no_vibrate);
        rb_vibrate_500 = findViewById(R.id.rb_vibrate_500);
        rb_vibrate_1000 = findViewById(R.id.rb_vibrate_1000);
    }

    private void declareUI() {
        rb_no_vibrate.setChecked(vibrateDuration == 0);
        rb_vibrate_500.setChecked(vibrateDuration == 500);
        rb_vibrate_1000.setChecked(vibrateDuration == 1000);
    }

    private void initAction() {
        rb_no_vibrate.setOnCheckedChangeListener(this);
        rb_vibrate_500.setOnCheckedChangeListener(this);
        rb_vibrate_1000.setOnCheckedChangeListener(this);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The dialog is dismissed before the listener runs, in both branches.
                dismiss();
                mListener.onCancelClicked();
                break;
            case R.id.tv_ok:
                dismiss();
                mListener.onOkClicked(vibrateDuration);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other buttons below re-enters this method with isChecked false, and it
        // returns here at once.
        if (!isChecked) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.rb_no_vibrate:
                // A 0 duration makes the preview below do nothing, because sound id 0 also plays
                // nothing.
                vibrateDuration = 0;
                break;
            case R.id.rb_vibrate_500:
                vibrateDuration = 500;
                break;
            case R.id.rb_vibrate_1000:
                vibrateDuration = 1000;
                break;
        }
        // A short vibration of the picked length, as a preview.
        new Utils().playSoundAndVibrate(context, 0, vibrateDuration);
        // Single selection is kept here by hand; setChecked on the button that is already checked
        // changes nothing and fires no event.
        rb_no_vibrate.setChecked(buttonView == rb_no_vibrate);
        rb_vibrate_500.setChecked(buttonView == rb_vibrate_500);
        rb_vibrate_1000.setChecked(buttonView == rb_vibrate_1000);
    }
}
