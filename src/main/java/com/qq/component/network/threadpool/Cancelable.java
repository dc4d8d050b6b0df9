/*
 * A single stop hook; Worker.cancel calls a registered one when it is cancelled.
 */
package com.qq.component.network.threadpool;

public interface Cancelable
{
    public void cancel();
}
