/*
 * A unit of work; Worker passes itself as the control and stores the returned object for
 * JobHandle.get.
 */
package com.qq.component.network.threadpool;

public interface Job
{
    public Object run(JobControl jobCtrl);
}
