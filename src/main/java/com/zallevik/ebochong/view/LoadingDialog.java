/*
 * Displays a loading indicator dialog, either at once or with its content filled in later by a
 * CountdownUtils timer callback. The dialog created by the static helpers is tracked in the static
 * current field. Those helpers skip finishing activities and return early while current is
 * showing, then build a new dialog in horizontal mode. dismissLoading cancels the timer, then
 * closes and clears current. Both constructors set the layout and size the window through
 * setupWindow, and the delayed one starts with no dim, leaving dim and text to the timer callback.
 */
package com.zallevik.ebochong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.CountdownUtils;

public class LoadingDialog extends Dialog {
	/**
	 * Set by showDialog and showDialogDelayed and cleared by dismissLoading; while it is showing,
	 * the helpers refuse to create another dialog.
	 */
	private static LoadingDialog current;

	/**
	 * Passed to setCancelable and checked by onKeyDown. Every static helper passes true.
	 */
	private boolean cancelable;
	/**
	 * Besides the visible text, this is also the toast shown when back is pressed on a
	 * non-cancelable dialog.
	 */
	private String message;
	private Runnable callback = new Runnable() {

		@Override
		public void run() {

		}
	};

	public LoadingDialog(Context context, boolean cancelable, String msg,
			final String type) {
		super(context);
		this.cancelable = cancelable;
		this.message = msg;
		// The theme is set on the context before setContentView so that the inflated layout uses
		// it.
		getContext().setTheme(
				android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		setContentView(R.layout.dialog_layout);
		final RelativeLayout rlHorLayout = (RelativeLayout) findViewById(R.id.rl_loading_h);
		final LinearLayout llVertLayout = (LinearLayout) findViewById(R.id.ly_loading_v);
		final TextView txtLoadH = (TextView) findViewById(R.id.tvLoad);
		final TextView txtLoadM = (TextView) findViewById(R.id.tv_msg);
		// setupWindow reads the cancelable field, so it has to run after that field is assigned
		// above.
		setupWindow();
        // "v" in any letter case picks the vertical layout; any other value, including null, shows
        // the horizontal one.
        if ("v".equalsIgnoreCase(type)) {
        	llVertLayout.setVisibility(View.VISIBLE);
        	rlHorLayout.setVisibility(View.GONE);
        } else {
        	llVertLayout.setVisibility(View.GONE);
        	rlHorLayout.setVisibility(View.VISIBLE);
        }

        // With a null or empty message, both text views keep their layout state and no text is
        // set.
        if (!TextUtils.isEmpty(msg)) {
            txtLoadH.setVisibility(View.VISIBLE);
            txtLoadH.setText(msg);
            txtLoadM.setVisibility(View.VISIBLE);
            txtLoadM.setText(msg);
        }
	}
	
	/**
	 * Unless a dialog is already showing, cancels any pending timer, then shows a cancelable
	 * dialog whose content is filled in after 500 ms.
	 */
	public static void showDelayed(Context mContext) {
		if (current != null && current.isShowing())
			return;
		CountdownUtils.cancelTimer();
		showDialogDelayed(mContext,null, true, 500L);
	}
	
	private void setupWindow() {
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		
		WindowManager.LayoutParams lay;
		Point point = new Point();
		try {
			Display display = getWindow().getWindowManager().getDefaultDisplay();
			
			lay = getWindow().getAttributes();
	        display.getSize(point);
	        
			// Both the width here and the height below come from the display width; on a
			// 1080-pixel-wide display the window is 756 by 324.
			lay.width = (int) (point.x * 0.7);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure here returns before any attribute is applied, so the window keeps its
			// default size.
			return;
		}

		try {
			lay.height = (int) (point.x * 0.3);

			Window window = getWindow();
			window.setAttributes(lay);
			// Setting the decor background alpha to 0 makes the window frame transparent, so only
			// the layout's own views show.
			window.getDecorView().getBackground().setAlpha(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a non-cancelable dialog swallows back and shows the message as a toast. The static
		// helpers always pass true, so this branch is reached only through direct construction
		// with false.
		if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows at once with no message; showLoading is the same call under another name.
	 */
	public static void show(Context context) {
		showDialog(context, null, true);
	}

	public static void showLoading(Context context) {
		show(context);
	}

	public static void dismiss(Context context) {
		dismissLoading(context);
	}

	public static void showMessage(Context context, String msg) {
		showDialog(context, msg, true);
	}

	private static void showDialog(Context context, String msg, boolean cancelable) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}
		if (current != null && current.isShowing())
			return;
		// The static path always uses horizontal mode.
		current = new LoadingDialog(context, cancelable, msg, "h");
		current.show();
	}

	private void clearDim() {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// A dim amount of 0 leaves the screen behind undimmed while the delayed dialog waits for
		// its timer.
		lp.dimAmount = 0f;
		this.getWindow().setAttributes(lp);

	}
	
	private static void showDialogDelayed(Context context, String msg, boolean cancelable, long delayMillis) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}

		if (current != null && current.isShowing())
			return;

		// The delayed constructor builds the window now but defers dim and text to the timer
		// callback.
		current = new LoadingDialog(context, cancelable, msg, "h", delayMillis);

		current.show();
	}
	
	
	public LoadingDialog(Context context, boolean cancelable, final String msg, final String type, long delayMillis) {
		super(context);
		this.cancelable = cancelable;
		this.message = msg;
		getContext().setTheme(android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        setContentView(R.layout.dialog_layout);
        setupWindow();
        // clearDim runs after setupWindow, so the window keeps no dim until applyDim runs in the
        // callback.
        clearDim();
        final RelativeLayout rlHorLayout = (RelativeLayout) findViewById(R.id.rl_loading_h);
        final LinearLayout llVertLayout = (LinearLayout) findViewById(R.id.ly_loading_v);
        final TextView txtLoadH = (TextView) findViewById(R.id.tvLoad);
        final TextView txtLoadM = (TextView) findViewById(R.id.tv_msg);
		// The callback uses the final locals and parameters captured here, so it fills in the
		// views of this dialog even though it runs later.
		CountdownUtils.startTimer(delayMillis, new CountdownUtils.TickListener() {
			@Override
			public void onTick(long l) {
				applyDim();
				if ("v".equalsIgnoreCase(type)) {
					llVertLayout.setVisibility(View.VISIBLE);
					rlHorLayout.setVisibility(View.GONE);
				} else {
					llVertLayout.setVisibility(View.GONE);
					rlHorLayout.setVisibility(View.VISIBLE);
				}

				if (!TextUtils.isEmpty(msg)) {
					txtLoadH.setVisibility(View.VISIBLE);
					txtLoadH.setText(msg);
					txtLoadM.setVisibility(View.VISIBLE);
					txtLoadM.setText(msg);
				}
			}
		});
	}
	
	private void applyDim() {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // 0.2 gives a light dim once the delayed content appears.
        lp.dimAmount = 0.2f;
        this.getWindow().setAttributes(lp);
	}

	/**
	 * Always cancels the timer. If the given context is finishing, a showing dialog is dismissed
	 * and current is cleared. If only the dialog's own activity is finishing, current is cleared
	 * without calling dismiss.
	 */
	public static void dismissLoading(Context context) {
		try {
			CountdownUtils.cancelTimer();
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					if (LoadingDialog.current != null
							&& LoadingDialog.current.isShowing()) {
						LoadingDialog.current.dismiss();
					}
					LoadingDialog.current = null;
					return;
				}
			}

			if (LoadingDialog.current != null
					&& LoadingDialog.current.isShowing()) {
				// This checks the dialog's own context, which can differ from the context passed
				// to this method.
				Context ctx = LoadingDialog.current.getContext();
				if (ctx instanceof Activity) {
					if (((Activity) ctx).isFinishing()) {
						LoadingDialog.current = null;
						return;
					}
				}
				LoadingDialog.current.dismiss();
				LoadingDialog.current = null;

				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// After any failure, the tracked dialog is dropped and the timer is cancelled again,
			// so the next show call starts from a clean state.
			LoadingDialog.current = null;
			CountdownUtils.cancelTimer();
			
		}
	}
}
