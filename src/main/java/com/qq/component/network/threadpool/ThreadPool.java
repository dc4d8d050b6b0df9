/*
 * Runs Jobs on an Executor by wrapping each one in a Worker, which is also the handle returned to
 * the caller. The two permit counters each start at 2 and are shared by all the pool's Workers.
 * They cap how many Workers hold stage 1, and how many hold stage 2, at the same time.
 */
package com.qq.component.network.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool
{
    public static final JobControl DEFAULT_CONTROL = new DefaultJobControl();

    private final Executor executor;
    PermitCounter primaryPermits = new PermitCounter(2);
    PermitCounter secondaryPermits = new PermitCounter(2);

    public ThreadPool()
    {
        this("thread-pool", 4);
    }

    public ThreadPool(String tag, int size)
    {
        this(tag, size, size, new LinkedBlockingQueue());
    }

    public ThreadPool(String tag, int size, int maxSize, BlockingQueue queue)
    {
        // A non-positive size becomes 1 and maxSize is raised to at least size, so size 0 with
        // maxSize 0 gives one core thread and at most one.
        if (size <= 0) size = 1;

        if (maxSize <= size)
        {
            maxSize = size;
        }

        executor = new ThreadPoolExecutor(size, maxSize, 10L, TimeUnit.SECONDS, queue, new NamedThreadFactory(tag, 10));
    }

    public ThreadPool(Executor executor)
    {
        // Without an executor, it falls back to a two-thread pool on a priority queue, which
        // relies on Workers being Comparable.
        this.executor = executor == null ? new ThreadPoolExecutor(2, 2, 10L, TimeUnit.SECONDS, new PriorityBlockingQueue(), new NamedThreadFactory("thread_pool", 10)) : executor;
    }

    public JobHandle submit(Job job)
    {
        return submit(job, null);
    }

    public JobHandle submit(Job job, JobListener l)
    {
        Worker w = new Worker(this, job, l);
        executor.execute(w);
        return w;
    }
}
