/*
 * A JobControl that never reports cancellation and grants every stage at once without counting
 * permits; ThreadPool exposes it as DEFAULT_CONTROL.
 */
package com.qq.component.network.threadpool;

class DefaultJobControl implements JobControl
{
    @Override
    public boolean isCancelled()
    {
        return false;
    }

    @Override
    public boolean acquire(int stage)
    {
        return true;
    }
}
