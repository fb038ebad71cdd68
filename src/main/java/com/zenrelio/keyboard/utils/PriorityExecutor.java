/*
 * Runs submitted tasks one at a time on a single background thread, always choosing the queued
 * task with the lowest priority number next. enqueue wraps each task so that finishing it triggers
 * runNext. current tracks the task handed to the thread, with null meaning idle.
 */
package com.zenrelio.keyboard.utils;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PriorityExecutor implements Executor {

    public static PriorityExecutor instance = new PriorityExecutor();

    public static int defaultPriority = 100;

    /**
     * Lower priority values sort first: with A(50) running and B(100) and C(10) queued, C runs
     * before B.
     */
    private final PriorityQueue<PriorityTask> queue = new PriorityQueue<>(3, new Comparator<PriorityTask>() {

        @Override
        public int compare(PriorityTask lhs, PriorityTask rhs) {
            return lhs.priority - rhs.priority;
        }
    });

    Runnable current = null;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public synchronized void enqueue(Runnable task, int priority) {
        PriorityTask pTask = new PriorityTask(priority) {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // In finally so that a throwing task still starts the next one instead of
                    // stalling the queue.
                    runNext();
                }
            }
        };
        queue.offer(pTask);
        if (current == null)
            runNext();
    }

    @Override
    public synchronized void execute(Runnable task) {
        int priority = defaultPriority;
        // A PriorityTask keeps its own priority; any other Runnable gets defaultPriority.
        if (task instanceof PriorityTask)
            priority = ((PriorityTask) task).priority;
        enqueue(task, priority);
    }

    synchronized void runNext() {
        current = queue.poll();
        if (current != null)
            executor.submit(current);
    }

    /**
     * Use to create a task with priority.
     */
    static abstract class PriorityTask implements Runnable {
        final int priority;
        PriorityTask(int priority){
            this.priority = priority;
        }
    }

}
