package com.zallevik.ebochong.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One app-wide delayed tick on the main thread: startTimer calls the listener once after the
 * delay, unless cancelTimer (or a newer startTimer) comes first.
 */
public class CountdownUtils {

    public interface TickListener {
        /** Called on the main thread with the delay that has passed, in ms. */
        void onTick(long elapsedMillis);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable pending;

    public static synchronized void startTimer(final long delayMillis, final TickListener listener) {
        cancelTimer();
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (CountdownUtils.class) {
                    if (pending == this) {
                        pending = null;
                    }
                }
                listener.onTick(delayMillis);
            }
        };
        handler.postDelayed(pending, delayMillis);
    }

    public static synchronized void cancelTimer() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
