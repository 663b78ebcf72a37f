/*
 * Asks the user to open the network settings, showing a title given by the caller, cancel and
 * settings actions, and a checkable row. The static show method creates a new dialog only when
 * none is showing and the activity is not finishing; onDetachedFromWindow releases the static
 * reference. The check row toggles a per-dialog flag, swaps the check icon and copies the flag
 * into MyApplication.locationStarted.
 */
package com.zallevik.ebochong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.MyApplication;

public class OpenNetworkDialog extends Dialog {

    /**
     * Statics hold the dialog created by show() while it is attached, and the application context.
     * The click handler dismisses through instance, and Settings is started from the dialog's context.
     */
    private static Context appContext;
    private static OpenNetworkDialog instance;
    private TextView tv_title;
    private ImageView iv_check;
    /**
     * Each new dialog starts unchecked, even if locationStarted was left true by an earlier one.
     */
    private boolean checked =false;

    public OpenNetworkDialog(Context context, final String title) {
        super(context);
        appContext = context.getApplicationContext();
        // The theme is applied to the context before the layout is inflated so that the views pick
        // it up.
        getContext().setTheme(
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        setContentView(R.layout.open_network_dialog);
         tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tv_setting = (TextView) findViewById(R.id.tv_setting);
        iv_check= (ImageView) findViewById(R.id.iv_check);

        tv_title.setText(title);

        LinearLayout ll_no_open = (LinearLayout) findViewById(R.id.ll_no_open);
        // Each view gets its own listener object, but as an inner class they all work on the same
        // dialog's fields.
        tv_cancel.setOnClickListener(new NetworkClickListener());
        tv_setting.setOnClickListener(new NetworkClickListener());
        ll_no_open.setOnClickListener(new NetworkClickListener());
    }


    public static void show(Context context, String message) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (instance != null && instance.isShowing())
            return;

        instance = new OpenNetworkDialog(context, message);
        instance.show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The reference is cleared only when it points to this dialog, so an older dialog that
        // detaches late cannot drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }


    class NetworkClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    // This dismisses the dialog held in the static field; for dialogs created
                    // through show, that is this dialog.
                    instance.dismiss();
                    break;
                case R.id.tv_setting:
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    // The settings screen is started from the dialog's context, and then the
                    // dialog closes.
                    getContext().startActivity(intent);
                    instance.dismiss();
                    break;
                case R.id.ll_no_open:
                    if (checked){
                        checked = false;
                        iv_check.setImageResource(R.drawable.icon_gender_unchecked);
                        // The shared flag always matches the check icon; a second tap reverts
                        // both.
                        MyApplication.locationStarted =false;
                    }else {
                        checked = true;
                        iv_check.setImageResource(R.drawable.icon_gender_checked);
                        MyApplication.locationStarted =true;
                    }

                default:
                    break;
            }
        }
    }



}
