/*
 * Lets a running job check for cancellation and move between permit stages; with Worker, acquire
 * returns false if cancelled while waiting.
 */
package com.qq.component.network.threadpool;

public interface JobControl
{
    public boolean isCancelled();

    public boolean acquire(int stage);
}
