/*
 * A Handler, on the main looper unless another looper is given, that records each runnable posted
 * through postNx or postDelayNx so those runnables can later be cancelled one by one or all
 * together. An optional owner object is held only weakly.
 */
package cn.renleno.www.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class HandlerUtil<T> extends Handler {
    RunnableManager runnableManager;
    protected WeakReference<T> weakReference;

    public HandlerUtil() {
        this(null);
    }


    public HandlerUtil(T t) {
        this(Looper.getMainLooper(), t);
    }

    public HandlerUtil(Looper looper, T t) {
        super(looper);
        // A null owner leaves weakReference itself null, so code reading it must check the
        // reference before calling get().
        if (null != t) {
            weakReference = new WeakReference<T>(t);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    public void postNx(Runnable r) {
        postDelayNx(r, 0);
    }

    /**
     * The runnable is recorded before it is posted, and it stays in the list after it has run,
     * until removeCallback or removeAllCallbacks drops it.
     */
    public synchronized void postDelayNx(Runnable r, long delayMillis) {
        if (null == runnableManager) {
            runnableManager = new RunnableManager();
        }
        runnableManager.addRunnable(r);
        postDelayed(r, delayMillis);
    }

    public synchronized void removeCallback(Runnable r) {
        if (null != runnableManager) {
            runnableManager.removeRunnable(this, r);
        }
    }

    public synchronized void removeAllCallbacks() {
        if (null != runnableManager) {
            runnableManager.removeAllRunnables(this);
        }
    }

    /**
     * Cancels the recorded runnables first, then passes null to the Handler method, which drops
     * every pending callback and message, including those not posted through postNx.
     */
    public void removeCallbacksAndMessages() {
        removeAllCallbacks();
        removeCallbacksAndMessages(null);
    }

    private static final class RunnableManager {
        public List<Runnable> runnables;

        public void addRunnable(Runnable runnable) {
            if (null == runnables) {
                runnables = new ArrayList<Runnable>();
            }
            runnables.add(runnable);
        }

        public void removeRunnable(Handler handler, Runnable runnable) {
            handler.removeCallbacks(runnable);
            if (null != runnables) {
                runnables.remove(runnable);
            }
        }

        /**
         * Cancels each recorded runnable on the handler and discards the list; the next
         * addRunnable builds a new one.
         */
        public void removeAllRunnables(Handler handler) {
            if (null != runnables) {
                for (Runnable runable : runnables) {
                    handler.removeCallbacks(runable);
                }
                runnables.clear();
                runnables = null;
            }
        }
    }

}
