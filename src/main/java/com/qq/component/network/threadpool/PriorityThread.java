package com.qq.component.network.threadpool;

/**
 * A thread that applies its factory's priority to itself on start; the call sets the calling
 * thread's priority, so it must run inside run and not in the constructor.
 */
class PriorityThread extends Thread
{
    final NamedThreadFactory owner;

    PriorityThread(NamedThreadFactory factory, Runnable task, String name)
    {
        super(task, name);
        owner = factory;
    }

    @Override
    public void run()
    {
        android.os.Process.setThreadPriority(owner.priority);
        super.run();
    }
}
