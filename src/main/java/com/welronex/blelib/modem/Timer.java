package com.welronex.blelib.modem;

/**
 * 定时器
 *
 */
class Timer {
    private long startTime = 0;
    private long stopTime = 0;
    private long timeout = 0;

    /**
     * 构造方法
     * @param timeout the timeout num in ms
     */
    public Timer(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Start timer
     * @return Returns itself.
     */
    public Timer start() {
        this.startTime = System.currentTimeMillis();
        // Clearing stopTime makes isWorking false again after a restart.
        this.stopTime = 0;
        return this;
    }

    /**
     * Stop timer
     */
    public void stop() {
        this.stopTime = System.currentTimeMillis();
    }

    /**
     *  Is timer expired?
     * @return True if expired, false if not yet expired.
     */
    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // Expiry counts only from start(); stop() does not end it, and a timer never started reads
        // as expired.
        return (now > startTime + timeout);
    }

    /**
     * 获取开始计时时间
     * @return the start time
     * @see #start()
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 获取结束计时时间
     * @return the stop time
     * @see #stop()
     */
    public long getStopTime() {
        return stopTime;
    }

    /**
     * Gets the total time.
     * @return the total time
     */
    public long getTotalTime() {
        // Meaningful only after stop(); before that stopTime is 0 and the result is negative.
        return stopTime - startTime;
    }

    /**
     * 获取timeout时间
     * @return the timeout
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * @param timeout the timeout to set
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isWorking(){
        // True only once stop() has run since the last start().
        return stopTime != 0;
    }

}
