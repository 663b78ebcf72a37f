/*
 * Forwards one camera autofocus result to a Handler, delayed by 1500 ms. The handler is cleared
 * after use, so each setHandler call yields at most one message.
 */
package com.zallevik.ebochong.scan.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusHandler implements Camera.AutoFocusCallback {
	  private static final String TAG = AutoFocusHandler.class.getName();
	 
	  private Handler handler;
	  private int messageId;

	  void setHandler(Handler handler, int messageId) {
	    this.handler = handler;
	    this.messageId = messageId;
	  }

	  @Override
	  public void onAutoFocus(boolean success, Camera camera) {
	    if (handler != null) {
	      // The boxed success flag travels as the message's obj.
	      Message message = handler.obtainMessage(messageId, success);
	      // Deliver the focus result to the handler after 1500 milliseconds.
	      handler.sendMessageDelayed(message, 1500L);
	      // Clearing the handler means a further focus result is only logged until setHandler is
	      // called again.
	      handler = null;
	    } else {
	    	Log.v(TAG, "Got auto-focus callback, but no handler for it");
	    }
	  }
}
