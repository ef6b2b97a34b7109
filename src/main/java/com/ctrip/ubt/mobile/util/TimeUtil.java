/*
 * Static helpers that sleep or join without letting InterruptedException escape; safeSleep may
 * return early when interrupted, while safeSleepExactly and safeJoin keep looping until the full
 * time has passed or the thread has ended.
 */
package com.ctrip.ubt.mobile.util;

public class TimeUtil {
    private TimeUtil() {}
    
    /**
     * 安全的执行sleep方法，不必处理InterruptedException, 无须中断锁定状态下的sleep，
     * 使用这个方法更加简洁。
     * @param sleepMilliSeconds 需要sleep的毫秒数
     */
    public static void safeSleep(long sleepMilliSeconds) {
        try {
            Thread.sleep(sleepMilliSeconds);
            
        } catch (InterruptedException e) {
        }
    }
    
    /**
     * 重要业务逻辑，无论sleep中为何被InterruptedException, 确保一定sleep足够的时间。
     */
    public static void safeSleepExactly(long sleepMilliseconds) {
        // Remaining time is recomputed from the fixed start after each wake-up, so with 1000 ms
        // requested and an interrupt at 300 ms, the next sleep is about 700 ms.
        long sleep = sleepMilliseconds;
        long start = System.currentTimeMillis();
        
        while (sleep > 0) {
            try {
                Thread.sleep(sleep);
                
            } catch (InterruptedException e) {
            }
            
            sleep = sleepMilliseconds - (System.currentTimeMillis() - start);
        }
    }
    
    /**
     * 安全的执行join方法，不必处理InterruptedException 
     * 如果能使用java.util.concurrent中的类，尽量使用并发库的类
     */
    public static void safeJoin(Thread t) {
        while(t.isAlive()) {
            try {
                t.join();
            } catch (InterruptedException e) {
            }
        }
    }
    
    
}
