/*
 * A mutable permit count shared by Workers, read and changed only under the counter's own monitor.
 */
package com.qq.component.network.threadpool;

class PermitCounter
{
    public int count;

    public PermitCounter(int initialCount)
    {
        count = initialCount;
    }
}
