package com.qq.component.network.downloader.strategy;

import org.apache.http.HttpRequest;

/**
 * Implementations define what the two string arguments mean.
 */
public abstract interface StrategyResolver
{
  public abstract void applyTo(String first, String second, HttpRequest request);

  public abstract String getKey(String value);

  public abstract StrategyType resolve(String first, String second);
}
