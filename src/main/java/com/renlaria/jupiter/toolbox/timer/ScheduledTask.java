/*
 * Runnable plus the timing, repeat, cancellation, thread and identifier hooks that TimerScheduler
 * reads each time the task's message comes due.
 */
package com.renlaria.jupiter.toolbox.timer;

public interface ScheduledTask extends Runnable {

    /**
     * 任务开始之前的时长
     */
    long timeBeforeStart();

    /**
     * 任务间隔
     */
    long taskInterval();

    /**
     * 是否只执行一次
     */
    boolean isSingle();

    /**
     * 取消任务
     */
    void cancel();

    /**
     * 任务是否被取消
     */
    boolean isCancelled();

    boolean needRunOnMainThread();

    String getTaskIdentifier();
}
