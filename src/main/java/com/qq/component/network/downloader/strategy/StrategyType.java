/*
 * Three strategy kinds, each with a fixed string value. getVersion returns 2 for every constant.
 */
package com.qq.component.network.downloader.strategy;

public enum StrategyType
{
  COMMON("common"),
  SPECIFIC("specific"),
  SPECIFIC1("specific1");

  final String value;

  private StrategyType(String value)
  {
    this.value = value;
  }

  public static int getVersion()
  {
    return 2;
  }

  public String getValue()
  {
    return this.value;
  }
}
