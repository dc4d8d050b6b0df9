package com.tencent.bridge;

/**
 * isQuit marks a task as finished. A true forceToQuit makes BridgeRuntime.quitTask kill the
 * process immediately.
 */
public abstract interface QuittingTask
{
  public abstract boolean forceToQuit();

  public abstract boolean isQuit();
}
