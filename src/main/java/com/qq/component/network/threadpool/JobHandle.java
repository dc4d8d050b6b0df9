/*
 * The caller's view of a submitted job: get blocks until it is done, and cancel flags it and wakes
 * any wait for a permit.
 */
package com.qq.component.network.threadpool;

public interface JobHandle
{
    public Object get();

    public void cancel();

    public boolean isCancelled();

    public boolean isDone();
}
