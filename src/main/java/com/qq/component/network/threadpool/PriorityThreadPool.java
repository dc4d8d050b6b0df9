package com.qq.component.network.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A ThreadPool that wraps each job in a PrioritizedTask before it becomes a Worker, so its
 * PriorityBlockingQueue orders waiting work by Priority. The default pool has four threads, and a
 * null Priority means NORMAL.
 */
public class PriorityThreadPool extends ThreadPool
{
    public PriorityThreadPool()
    {
        this("priority-thread-pool", 4);
    }

    public PriorityThreadPool(String prefix, int size)
    {
        super(prefix, size, size, new PriorityBlockingQueue());
    }

    public PriorityThreadPool(Executor executor)
    {
        // Ordering then depends on the given executor's queue, and a null executor gets
        // ThreadPool's fallback.
        super(executor);
    }

    public static PriorityThreadPool getDefault()
    {
        return PoolHolder.DEFAULT;
    }

    @Override
    public JobHandle submit(Job job)
    {
        return submit(job, null, null);
    }

    @Override
    public JobHandle submit(Job job, JobListener l)
    {
        return submit(job, l, null);
    }

    public JobHandle submit(Job job, JobListener l, Priority p)
    {
        if (p == null) p = Priority.NORMAL;

        PrioritizedTask pj = new PrioritizedTask(job, p.value, p.fifo);
        return super.submit(pj, l);
    }
}
