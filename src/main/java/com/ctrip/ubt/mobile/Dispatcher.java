/*
 * Runs a background state machine on its own thread. Each pass looks up the handler for the
 * current state code, records that code as the previous state in the shared dispatcher context,
 * and takes the handler's returned code as the next state. It starts in the load-queue state, and
 * handlers are registered for load-queue and send-data. The loop runs only when the agent reports
 * the main process, and only while the volatile run flag stays set. After stop clears the flag,
 * the thread reloads the message list and runs the send-data handler once more as a final flush.
 */
package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.IState;
import com.ctrip.ubt.mobile.service.LoadQueueState;
import com.ctrip.ubt.mobile.service.SendDataState;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.mobile.util.TimeUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Dispatcher implements Runnable {

    private static final String LOG_TAG = "UBTMobileAgent-Dispatcher";

    private volatile boolean run = false;
    private Integer currentState;
    /**
     * Volatile is required for the double-checked locking in getInstance, so another thread cannot
     * see a partly constructed Dispatcher.
     */
    private static volatile Dispatcher instance = null;
    private Map<Integer, IState> stateMap;
    private Thread dispatcherThread;

    private Dispatcher() {

        run = false;
        currentState = Constant.Load_Queue;
        stateMap = new ConcurrentHashMap<Integer, IState>();
        stateMap.put(Constant.Load_Queue, new LoadQueueState());
        stateMap.put(Constant.Send_Data, new SendDataState());
        dispatcherThread = new Thread(this, "Dispatcher-Thread");
    }

    public static Dispatcher getInstance() {
        if (instance == null) {
            synchronized (Dispatcher.class) {
                if (instance == null) {
                    instance = new Dispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void run() {

        try {
            // A failure while checking the process is logged and ends the thread before the loop,
            // so no final flush happens either.
            if (!UBTMobileAgent.getInstance().isRunInMainProcess()) {
                return;
            }
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, t.getMessage(), t);
            return;
        }
        while (run) {
            try {
                LogCatUtil.d(LOG_TAG, "MainProcess: " + android.os.Process.myPid() + " run dispatcher.");
                // If a handler returns a code with no registered handler, currentState stays the
                // same and each later pass repeats the same lookup.
                IState currentEngine = stateMap.get(currentState);
                if (currentEngine != null) {
                    // The previous state is stored before process runs, so the handler can read
                    // which state led to it.
                    DispatcherContext.getInstance().setPrevState(currentState);
                    currentState = currentEngine.process();
                }
            } catch (Throwable t) {
                // The pause keeps a handler that fails repeatedly from spinning the loop at full
                // speed.
                TimeUtil.safeSleep(1000L);
                LogCatUtil.e(LOG_TAG, SystemUtil.getStackTrace(t));
            }
        }

        try {
            DispatcherContext.getInstance().loadMessageList();
            IState sendData = stateMap.get(Constant.Send_Data);
            if (sendData != null) {
                sendData.process();
                LogCatUtil.i(LOG_TAG, "quit ctrip-app,try last send data.");
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, SystemUtil.getStackTrace(e));
        }
    }


    public void startDispatcher() {
        // The guard stops a second call from starting a thread that is already running.
        if (!dispatcherThread.isAlive()) {
            run = true;
            dispatcherThread.start();
        }
    }

    public void stop() {
        run = false;
        // The interrupt can wake a handler blocked in sleep or wait, so the loop sees the cleared
        // flag sooner.
        dispatcherThread.interrupt();
    }


}
