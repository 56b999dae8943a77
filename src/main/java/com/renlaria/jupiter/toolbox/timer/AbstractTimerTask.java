/*
 * Base ScheduledTask whose defaults start at once, repeat with no gap and run off the main thread
 * until cancel sets the flag. enqueue hands the task to the shared TimerScheduler.
 */
package com.renlaria.jupiter.toolbox.timer;

public abstract class AbstractTimerTask implements ScheduledTask {

    private boolean isCancelled;

    @Override
    public long timeBeforeStart() {
        return 0;
    }

    @Override
    public long taskInterval() {
        return 0;
    }

    @Override
    public boolean isSingle() {
        return false;
    }

    @Override
    public abstract void run();

    @Override
    public void cancel() {
        isCancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;

    }

    @Override
    public boolean needRunOnMainThread() {
        return false;
    }

    @Override
    public String getTaskIdentifier() {
        return "LS_TimerTask";
    }

    /**
     * Returns this so the caller keeps a handle for cancelling later.
     */
    public ScheduledTask enqueue() {
        TimerScheduler.getInstance().schedule(this);
        return this;
    }
}
