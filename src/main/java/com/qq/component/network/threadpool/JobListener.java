/*
 * Hooks that Worker calls on its pool thread: onStart before any permit is taken, and onFinish
 * after the result is stored.
 */
package com.qq.component.network.threadpool;

public interface JobListener
{
    public void onStart(JobHandle jobHandle);

    public void onFinish(JobHandle jobHandle);
}
