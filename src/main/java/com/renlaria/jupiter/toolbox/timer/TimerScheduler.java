/*
 * Runs ScheduledTasks after a delay and, unless single, again and again, using three loopers. A
 * timer HandlerThread holds the delayed messages, a second HandlerThread runs background tasks one
 * at a time, and the main looper runs the rest. schedule posts the first message after
 * timeBeforeStart. Each delivery checks cancellation, posts a new TaskRunner to the chosen thread
 * and re-posts itself after taskInterval. The timer thread never waits for a run to finish, so a
 * task slower than its interval queues up runs on the execute thread.
 */
package com.renlaria.jupiter.toolbox.timer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Description:基于HandlerThread和handler机制实现定时执行
 */

public class TimerScheduler {

    private Handler timerHandler;
    private HandlerThread timerThread = new HandlerThread
            ("jupiter_timer_timer_thread");
    private HandlerThread executeThread;
    private Handler executeHandler;
    /**
     * Created eagerly during class initialisation, so the constructor has assigned executeHandler
     * and mainHandler before getInstance can return and before any message reaches handleMessage.
     */
    private static TimerScheduler instance = new TimerScheduler();
    private Handler mainHandler;

    public static TimerScheduler getInstance() {
        return instance;
    }

    private TimerScheduler() {
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x1234:
                        ScheduledTask task = (ScheduledTask) msg.obj;
                        if (!task.isCancelled()) {
                            if (task.needRunOnMainThread()) {
                                mainHandler.post(new TaskRunner(task));
                            } else {
                                executeHandler.getLooper().dump(new LogPrinter(), "@@@");
                                executeHandler.post(new TaskRunner(task));
                                executeHandler.sendEmptyMessage(1);
                            }

                        }
                        // Cancellation is checked again after posting, so cancel stops the chain
                        // at the next tick. With the default interval of 0 the task is re-posted
                        // immediately and runs back to back.
                        if (!task.isSingle() && !task.isCancelled()) {
                            Message repeatMessage = Message.obtain(timerHandler,
                                    0x1234);
                            repeatMessage.obj = task;
                            timerHandler.sendMessageDelayed(repeatMessage,
                                    task.taskInterval());
                        }
                        break;
                }
            }
        };

        executeThread = new HandlerThread("jupiter_timer_execute_thread");
        executeThread.start();
        executeThread.getLooper().setMessageLogging(new LogPrinter());
        executeHandler = new Handler(executeThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void schedule(ScheduledTask task) {
        if (task != null) {
            Message taskMessage = Message
                    .obtain(timerHandler, 0x1234);
            taskMessage.obj = task;
            timerHandler.sendMessageDelayed(taskMessage, task.timeBeforeStart());
        }
    }
}
