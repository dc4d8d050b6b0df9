package com.qq.component.network.threadpool;

/**
 * Priority levels for PriorityThreadPool, where larger values run first; LOW and NORMAL serve
 * equal-priority tasks oldest first, and HIGH serves them newest first.
 */
public class Priority
{
    public static final Priority LOW = new Priority(-1, true);
    public static final Priority NORMAL = new Priority(0, true);
    public static final Priority HIGH = new Priority(1, false);

    public final int value;
    public final boolean fifo;

    public Priority(int value, boolean fifo)
    {
        this.value = value;
        this.fifo = fifo;
    }
}
