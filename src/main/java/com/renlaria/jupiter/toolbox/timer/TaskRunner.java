/*
 * Wraps a ScheduledTask so each run is logged with its identifier at start and end, and any
 * Throwable is logged instead of escaping.
 */
package com.renlaria.jupiter.toolbox.timer;

import com.renlaria.jupiter.toolbox.c.Logger;

class TaskRunner implements Runnable {

    private ScheduledTask task;

    public TaskRunner(ScheduledTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            Logger.info("ExecutableTask", String
                    .format("【TimerTask-%s】starts executing.", task.getTaskIdentifier()));
            task.run();
            Logger.info("ExecutableTask", String
                    .format("【TimerTask-%s】ends executing.", task.getTaskIdentifier()));
        } catch (Throwable e) {
            // Catching Throwable keeps a failing task from unwinding the execute or main looper,
            // so later ticks and other tasks still run.
            Logger.error("ExecutableTask", String
                    .format("【TimerTask-%s】executes error.", task.getTaskIdentifier()), e);
        }
    }
}
