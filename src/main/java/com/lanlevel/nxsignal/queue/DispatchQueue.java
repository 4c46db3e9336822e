package com.lanlevel.nxsignal.queue;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Named task queues, one per key for the whole process. A SERIAL queue runs its tasks one at a
 * time, in the order added, on its own thread. A new queue starts paused. With a delay, each next
 * task waits that long before it runs, unless a flush() asked for the pending ones to run now.
 */
public class DispatchQueue {

    public enum DrainStrategy {
        SERIAL
    }

    private static final String TAG = "DispatchQueue";
    /**
     * Queues are never removed from this map, so each key's thread lives for the whole process.
     */
    private static final Map<String, DispatchQueue> queues = new HashMap<String, DispatchQueue>();

    private final String key;
    private final long delayMillis;
    private final Object lock = new Object();
    private final ArrayDeque<Runnable> pending = new ArrayDeque<Runnable>();
    private boolean paused = true;
    /** How many of the pending tasks at the head run without the delay. */
    private int flushCount = 0;
    /** When the head task may run under the delay; 0 when not yet measured. */
    private long nextRunAt = 0;

    /**
     * No delay between tasks.
     */
    public static DispatchQueue getQueueWithKey(String key, DrainStrategy strategy) {
        return getQueueWithKey(key, strategy, 0);
    }

    /**
     * Returns the queue of this key, made with the given delay when it does not exist yet.
     */
    public static DispatchQueue getQueueWithKey(String key, DrainStrategy strategy, long delayMillis) {
        // The first caller fixes the delay. Later calls with another delay get the existing queue
        // unchanged.
        synchronized (queues) {
            DispatchQueue queue = queues.get(key);
            if (queue == null) {
                queue = new DispatchQueue(key, delayMillis);
                queues.put(key, queue);
            }
            return queue;
        }
    }

    private DispatchQueue(String key, long delayMillis) {
        this.key = key;
        this.delayMillis = delayMillis;
        // One worker thread per queue, named by the key, is what makes the queue serial.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        }, key);
        worker.setDaemon(true);
        worker.start();
    }

    public void add(Runnable task) {
        synchronized (lock) {
            pending.addLast(task);
            // Wakes the worker in case it waits on an empty queue.
            lock.notifyAll();
        }
    }

    /**
     * Number of tasks waiting (the running one is not counted).
     */
    public int count() {
        synchronized (lock) {
            return pending.size();
        }
    }

    public boolean isEmpty() {
        return count() == 0;
    }

    /**
     * Drops the waiting tasks.
     */
    public void clear() {
        synchronized (lock) {
            pending.clear();
            // flushCount and nextRunAt refer to the dropped tasks, so they are reset too. A task
            // already running still finishes.
            flushCount = 0;
            nextRunAt = 0;
        }
    }

    /**
     * Runs the tasks waiting now without the delay.
     */
    public void flush() {
        synchronized (lock) {
            // Only the tasks waiting now skip the delay. With 3 waiting, those 3 run back to back,
            // and a 4th added later waits the delay again.
            flushCount = pending.size();
            lock.notifyAll();
        }
    }

    public void setPauseState(boolean paused) {
        synchronized (lock) {
            this.paused = paused;
            lock.notifyAll();
        }
    }

    private void drain() {
        while (true) {
            Runnable task;
            synchronized (lock) {
                try {
                    while (true) {
                        if (paused || pending.isEmpty()) {
                            // Reset while idle or paused, so the delay counts from when a task can
                            // run, not from the last task.
                            nextRunAt = 0;
                            lock.wait();
                            continue;
                        }
                        if (flushCount == 0 && delayMillis > 0) {
                            long now = System.currentTimeMillis();
                            if (nextRunAt == 0) {
                                // Counting starts when the head task is first seen, so the first
                                // task after an idle spell also waits the delay.
                                nextRunAt = now + delayMillis;
                            }
                            if (now < nextRunAt) {
                                // Timed wait. add, flush or a pause change wakes it early, and the
                                // loop checks everything again.
                                lock.wait(nextRunAt - now);
                                continue;
                            }
                        }
                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the worker, and this queue runs no tasks after that.
                    return;
                }
                // The task is taken under the lock but run outside it, so add, count and flush are
                // not blocked while it runs.
                task = pending.pollFirst();
                if (flushCount > 0) {
                    flushCount--;
                }
                // The next task's delay counts from the end of this one. With a 500 ms delay and a
                // 200 ms task, the next one starts about 700 ms after this one began.
                nextRunAt = 0;
            }
            try {
                task.run();
            } catch (Throwable t) {
                // A failing task must not stop the queue.
                NxLogger.error(TAG, "[%s] task failed: %s", key, NxUtils.getStackTraceAsString(t));
            }
        }
    }
}
