/*
 * Makes PriorityThreads named as prefix-N sub:, where N counts up from 0 in each factory, as in
 * thread-pool-0 sub:. Each thread gets this factory's priority, which it applies once it starts
 * running.
 */
package com.qq.component.network.threadpool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory
{
    private final AtomicInteger counter = new AtomicInteger();
    private final String namePrefix;
    /**
     * Read by PriorityThread when it begins to run.
     */
    final int priority;

    public NamedThreadFactory(String prefix, int priority)
    {
        namePrefix = prefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r)
    {
        return new PriorityThread(this, r, namePrefix + "-" + counter.getAndIncrement() + " sub:");
    }
}
