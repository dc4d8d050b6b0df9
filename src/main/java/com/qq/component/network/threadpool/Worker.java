/*
 * Runs one Job on a pool thread and serves as both its handle and its control. run calls onStart,
 * takes a stage 1 permit from the owning pool and runs the job. It then releases any permit,
 * stores the result and wakes get callers before calling onFinish. Permits are counted in the
 * pool's shared PermitCounters. cancel sets a volatile flag and wakes a worker blocked on a permit
 * so that it gives up.
 */
package com.qq.component.network.threadpool;

import com.qq.component.network.module.log.Logger;

class Worker implements JobHandle, JobControl, Comparable, Runnable
{
    final ThreadPool owner;
    private final Job job;
    private final JobListener listener;
    
    /**
     * The stage whose permit is held: 0 for none, 1 for primary, 2 for secondary.
     */
    private int stage;
    private Cancelable cancelable;
    /**
     * The counter this worker is blocked on, which cancel reads to wake it; guarded by this
     * worker's lock.
     */
    private PermitCounter waitingOn;
    private Object result;
    private volatile boolean cancelled;
    private boolean done;
    
    public Worker(ThreadPool owner, Job job, JobListener l)
    {
        this.owner = owner;
        this.job = job;
        this.listener = l;
    }

    private PermitCounter counterFor(int stage)
    {
        PermitCounter ctl = null;

        // Stages other than 1 and 2 map to no counter, so acquire(0) only releases.
        switch (stage)
        {
            case 1:
                ctl = owner.primaryPermits;
                break;
            case 2:
                ctl = owner.secondaryPermits;
                break;
        }

        return ctl;
    }

    private void releasePermit(PermitCounter permit)
    {
        synchronized (permit)
        {
            // Returning a permit wakes every waiter, and each rechecks the count and its own
            // cancel flag.
            permit.count++;
            permit.notifyAll();
        }
    }

    // Blocks until a permit is taken; returns false if the job was cancelled while waiting
    private boolean awaitPermit(PermitCounter permit)
    {
        boolean ret = true;

        while (true)
        {
            synchronized(this)
            {
                if (cancelled)
                {
                    waitingOn = null;
                    ret = false;
                    break;
                }

                // Recording the counter before blocking lets cancel notify it.
                waitingOn = permit;
            }

            synchronized (permit)
            {
                if (permit.count > 0)
                {
                    permit.count--;
                    break;
                }

                try
                {
                    // A notify from releasePermit or cancel ends the wait, and the loop restarts
                    // with the cancel check.
                    permit.wait();
                }
                catch (InterruptedException e)
                {
                }
            }
        }

        synchronized (this)
        {
            waitingOn = null;
        }

        return ret;
    }

    public int compareJob(Worker other)
    {
        // Requires the job to be Comparable to the other worker's job, as PrioritizedTask is.
        return ((Comparable) job).compareTo(other.job);
    }

    @Override
    public synchronized Object get()
    {
        // Loops because wait can return before done; exceptions are logged and the wait goes on.
        while (!done)
        {
            try
            {
                wait();
            }
            catch (Exception e)
            {
                Logger.warn("Worker", "ignore exception", e);
            }
        }

        return result;
    }

    @Override
    public synchronized void cancel()
    {
        // A second cancel does nothing.
        if (!cancelled)
        {
            cancelled = true;

            if (waitingOn != null)
            {
                synchronized (waitingOn)
                {
                    waitingOn.notifyAll();
                }
            }

            if (cancelable != null)
            {
                cancelable.cancel();
            }
        }
    }

    @Override
    public boolean isCancelled()
    {  
        return cancelled;
    }

    @Override
    public boolean acquire(int stage)
    {
        boolean ret = false;
        // The held permit is given back before waiting for the next, so a job never holds two
        // stages: acquire(2) from stage 1 frees a primary permit and then waits for a secondary
        // one.
        PermitCounter permit = counterFor(this.stage);

        if (permit != null)
        {
            releasePermit(permit);
        }

        // Stays zero until the new permit is really held, so a cancel during the wait leaves
        // nothing to release.
        this.stage = 0;
        permit = counterFor(stage);

        if (permit != null)
        {
            if (!awaitPermit(permit))
            {
                return ret;
            }

            this.stage = stage;
        }

        // Also true for stage 0 or any stage with no counter.
        return true;
    }

    @Override
    public synchronized boolean isDone()
    {
        return done;
    }

    @Override
    public int compareTo(Object another)
    {
        return compareJob((Worker) another);
    }

    @Override
    public void run()
    {
        if (listener != null)
        {
            listener.onStart(this);
        }

        Object result = null;

        // A job cancelled before it gets its permit is skipped and finishes with a null result.
        if (acquire(1))
        {
            try
            {
                result = job.run(this);
            }
            catch (Throwable e)
            {
                // A throwing job is logged and also leaves a null result.
                Logger.warn("Worker", "Exception in running a job", e);
            }
        }

        synchronized (this)
        {
            // Frees whatever stage the job last held so other workers can proceed.
            acquire(0);
            this.result = result;
            // The result and done are set under the lock that get waits on, so get never sees done
            // without the result.
            done = true;
            notifyAll();
        }

        if (listener != null)
        {
            listener.onFinish(this);
        }
    }
}
