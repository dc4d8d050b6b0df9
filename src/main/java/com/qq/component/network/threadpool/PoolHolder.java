/*
 * Holds the shared default pool, which is created when this class is first accessed through
 * PriorityThreadPool.getDefault.
 */
package com.qq.component.network.threadpool;

class PoolHolder
{
    public static final PriorityThreadPool DEFAULT = new PriorityThreadPool();
}
