/*
 * Shows a fixed-content notice with one confirm button that cannot be closed with the back key or
 * an outside tap. The constructor inflates the layout and wires it. A tap on the button is only
 * passed to the ConfirmListener from setListener. Because that field is read at tap time, the
 * listener can be set after construction. Closing the dialog is left to that listener or the
 * caller.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zallevik.ebochong.R;

public class ChargeAssistDialog extends Dialog {
    private Context context;
    private View contentView;

    private Button confirmButton;

    private ConfirmListener listener;

    public ChargeAssistDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_charge_assist, null);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        setCancelable(false);
        // Width comes from the px630 dimension resource, cut to whole pixels by the int cast, and
        // height wraps the content.
        setContentView(contentView, new ViewGroup.LayoutParams((int) context.getResources().getDimension(R.dimen.px630), ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        window.setAttributes(wl);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onClick(View view);
    }
}
