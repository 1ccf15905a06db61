/*
 * Holds shared thread pools for player work, each built once at class load and fed by a factory
 * that gives its threads a fixed name and priority. The two player pools are sized from the
 * processor count and queue up to 128 tasks. The two tracking pools run one task at a time, in
 * submission order, from an unbounded queue.
 */
package fr.telrobex.player.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FtvExecutor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Clamps the core size to 2..4: with 8 processors min(7, 4) gives 4, and with 1 processor
     * min(0, 4) gives 0, which the max lifts to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * The pool only starts threads beyond the core count once its 128-slot queue is full; 8
     * processors allow up to 17.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Milliseconds, matching the TimeUnit passed to the player pools.
     */
    private static final int KEEP_ALIVE = 15000; // 15s

    private static class FtvThreadFactory implements ThreadFactory {

        private final int mPriority;
        private final String mThreadName;

        FtvThreadFactory(int priority, String threadName) {
            mPriority = priority;
            mThreadName = threadName;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // All threads from one factory share this name, so names identify the pool, not the
            // thread.
            Thread thread = new Thread(runnable, mThreadName);
            thread.setPriority(mPriority);
            return thread;
        }
    }

    /** Player core executor. */
    public static final ThreadPoolExecutor PLAYER_CORE_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(128),
            new FtvThreadFactory(Thread.NORM_PRIORITY, "FtvPlayerCoreThread"));

    /** Player UI executor. */
    public static final ThreadPoolExecutor PLAYER_UI_BACKGROUND_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(128),
            new FtvThreadFactory(Thread.NORM_PRIORITY, "FtvPlayerUiBackgroundThread"));

    /** Player AD tracking executor. */
    public static final ThreadPoolExecutor AD_TRACKING_EXECUTOR = new ThreadPoolExecutor(
            1,
            1,
            5000, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new FtvThreadFactory(Thread.MIN_PRIORITY, "FtvAdTrackingThread"));

    /** Local Tracking executor. */
    public static final ThreadPoolExecutor LOCAL_TRACKING_EXECUTOR = new ThreadPoolExecutor(
            1,
            1,
            5000, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new FtvThreadFactory(Thread.MIN_PRIORITY, "FtvLocalTrackingThread"));

}
