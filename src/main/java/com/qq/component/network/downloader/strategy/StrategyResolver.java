/*
 * Maps two strings to a StrategyType, one string to a key, and acts on an HttpRequest.
 */
package com.qq.component.network.downloader.strategy;

import org.apache.http.HttpRequest;

public interface StrategyResolver
{
  public void applyTo(String first, String second, HttpRequest request);

  public String getKey(String value);

  public StrategyType resolve(String first, String second);
}
