/*
 * Wraps a Job with a priority and a global submission number so a priority queue can order
 * Workers. Higher priority runs first; within equal priority, FIFO tasks run oldest first and the
 * others newest first. While running, it also renames the thread after the wrapped job's class.
 */
package com.qq.component.network.threadpool;

import java.util.concurrent.atomic.AtomicLong;

class PrioritizedTask implements Job, Comparable
{
    /**
     * Shared by all tasks, so the numbers rise in creation order across every pool.
     */
    private static final AtomicLong sequence = new AtomicLong(0);

    private final Job task;
    private final int taskPriority;
    private final long sequenceNumber;
    private final boolean fifoOrder;

    public PrioritizedTask(Job task, int priority, boolean fifo)
    {
        this.task = task;
        this.taskPriority = priority;
        this.fifoOrder = fifo;
        this.sequenceNumber = sequence.getAndIncrement();
    }

    private int compareSequence(PrioritizedTask other)
    {
        int ret = 0;

        if (sequenceNumber < other.sequenceNumber)
        {
            ret = -1;
        }
        else if (sequenceNumber > other.sequenceNumber)
        {
            ret = 1;
        }

        // Negating turns oldest-first into newest-first: for HIGH tasks numbered 5 and 6, task 5
        // compares as 1 against task 6, so 6 runs first.
        return fifoOrder? ret: -ret;
    }

    public int comparePriority(PrioritizedTask other)
    {
        int ret = 0;

        // A larger value sorts earlier, so priority 1 comes before priority 0.
        if (taskPriority > other.taskPriority)
        {
            ret = -1;
        }
        else if(taskPriority < other.taskPriority)
        {
            ret = 1;
        }
        else
        {
            ret = compareSequence(other);
        }

        return ret;
    }

    @Override
    public Object run(JobControl jc)
    {
        try
        {
            // Replace everything after the " sub:" marker with the running job's class
            String name = Thread.currentThread().getName();
            int idx = name.indexOf(" sub:");
            Thread.currentThread().setName(name.substring(0, idx + " sub:".length()) + task.getClass().toString());
        }
        catch (Exception e)
        {
        }

        // The job runs whether or not the rename worked, because any failure above is swallowed.
        return task.run(jc);
    }

    @Override
    public int compareTo(Object another)
    {
        // Assumes the other element is also a PrioritizedTask.
        return comparePriority((PrioritizedTask) another);
    }
}
