/*
 * Holds one download's chosen strategy, its retry list and the port and host overrides set by
 * buildStrategyPlan. pickStrategy maps an attempt number to the StrategyInfo to try. Attempt 0
 * uses the chosen strategy, later attempts walk the list, and on attempt 1 the list may be
 * switched by network quality. The lists are the shared static ones unless copyStrategies runs
 * first.
 */
package com.qq.component.network.downloader.strategy;

import com.qq.component.network.NetworkManager;
import com.qq.component.network.module.quality.NetworkStateCache;

import java.util.ArrayList;
import java.util.List;

public class DownloadStrategyPlan
{
  DownloadGlobalStrategy.StrategyInfo strategy;
  ArrayList strategies;
  private String domain = null;
  private boolean autoSelect = false;
  private int port = 80;
  private String altHost;
  private String specificHost;
  final DownloadGlobalStrategy owner;

  public DownloadStrategyPlan(DownloadGlobalStrategy owner)
  {
    this.owner = owner;
    this.autoSelect = true;
    initStrategies();
  }

  private void initStrategies()
  {
    if (this.strategies == null)
    {
      if (!NetworkManager.isWifi())
        this.strategies = DownloadGlobalStrategy.mobileStrategies;
      else
        this.strategies = DownloadGlobalStrategy.primaryStrategies;
    }
  }

  /**
   * Does nothing when autoSelect is off. An unstable network picks mobileStrategies, stable and
   * fast picks primaryStrategies, and stable but slow picks wifiStrategies.
   */
  private void selectStrategies()
  {
    if (!this.autoSelect)
      return;
    boolean stable = NetworkStateCache.getInstance().isStableNetwork();
    boolean fast = NetworkStateCache.getInstance().isFastNetwork();
    if (!stable)
    {
      this.strategies = DownloadGlobalStrategy.mobileStrategies;
      return;
    }
    if (fast)
    {
      this.strategies = DownloadGlobalStrategy.primaryStrategies;
      return;
    }
    this.strategies = DownloadGlobalStrategy.wifiStrategies;
  }

  public int getPort()
  {
    return this.port;
  }

  public DownloadGlobalStrategy.StrategyInfo getStrategy()
  {
    return this.strategy;
  }

  // Returns the strategy to use for the given attempt number
  public DownloadGlobalStrategy.StrategyInfo pickStrategy(int attempt)
  {
    int lastIndex = -1;
    if (attempt < 0)
      attempt = 0;
    DownloadGlobalStrategy.StrategyInfo strategyInfo;
    // With no chosen strategy the list just cycles; for example, attempt 9 on eight entries gives
    // index 1.
    if (this.strategy == null)
    {
      strategyInfo = (DownloadGlobalStrategy.StrategyInfo)this.strategies.get(attempt % this.strategies.size());
    }
    else if (attempt > 0)
    {
      // For alternate types, attempts up to the type's first index take the entries before it, and
      // then the list cycles. For example, SECOND_ALTERNATE at index 6 of mobileStrategies gives
      // entries 0 to 5 for attempts 1 to 6, then 7, then 0.
      if ((this.strategy.type != DownloadGlobalStrategy.DEFAULT_STRATEGY.type) && (this.strategy.type != DownloadGlobalStrategy.FORCED_STRATEGY.type) && (this.strategy.type != DownloadGlobalStrategy.FORCED_ALTERNATE.type))
      {
        if (attempt == 1)
          selectStrategies();
        int index = 0;
        while (true)
        {
          if (index >= this.strategies.size())
          {
            index = -1;
            break;
          }
          if (((DownloadGlobalStrategy.StrategyInfo)this.strategies.get(index)).type == this.strategy.type)
            break;
          index++;
        }
        if ((attempt > 0) && (attempt <= index))
          strategyInfo = (DownloadGlobalStrategy.StrategyInfo)this.strategies.get(attempt - 1);
        else
          strategyInfo = (DownloadGlobalStrategy.StrategyInfo)this.strategies.get(attempt % this.strategies.size());
      }
      else
      {
        // Default and forced types retry themselves once before walking the list.
        if (attempt == 1)
        {
          selectStrategies();
          return this.strategy;
        }
        int firstIndex = -1;
        for (int index = 0; index < this.strategies.size(); index++)
        {
          if (((DownloadGlobalStrategy.StrategyInfo)this.strategies.get(index)).type == this.strategy.type)
          {
            if (firstIndex < 0)
              firstIndex = index;
            lastIndex = index;
          }
        }
        // From attempt 2, entries two places back are used up to the type's last index, then by
        // modulo. For example, FORCED_STRATEGY in primaryStrategies, last at index 6, gives
        // entries 0 to 4 for attempts 2 to 6, then entry 7.
        if ((attempt > 1) && (attempt <= lastIndex))
          strategyInfo = (DownloadGlobalStrategy.StrategyInfo)this.strategies.get(attempt - 2);
        else if (attempt > lastIndex)
          strategyInfo = (DownloadGlobalStrategy.StrategyInfo)this.strategies.get(attempt % this.strategies.size());
        else
          strategyInfo = null;
      }
    }
    else
    {
      strategyInfo = this.strategy;
    }
    // Falls back to the first entry of primaryStrategies on wifi, or of mobileStrategies
    // otherwise.
    if (strategyInfo == null)
    {
      if (NetworkManager.isWifi())
        strategyInfo = (DownloadGlobalStrategy.StrategyInfo)DownloadGlobalStrategy.primaryStrategies.get(0);
      else
        strategyInfo = (DownloadGlobalStrategy.StrategyInfo)DownloadGlobalStrategy.mobileStrategies.get(0);
    }
    return strategyInfo;
  }

  public String getDomain()
  {
    return this.domain;
  }

  /**
   * Gives this plan its own list, so addStrategies leaves the shared lists unchanged.
   */
  public void copyStrategies()
  {
    if (this.strategies == null)
    {
      this.strategies = new ArrayList();
      return;
    }
    this.strategies = new ArrayList(this.strategies);
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public void setDomain(String domain)
  {
    this.domain = domain;
  }

  public void addStrategies(List list)
  {
    if ((this.strategies != null) && (list != null))
      this.strategies.addAll(list);
  }

  public void setAutoSelect(boolean autoSelect)
  {
    this.autoSelect = autoSelect;
  }

  /**
   * 0 when no strategy is chosen.
   */
  public int getStrategyId()
  {
    int id = 0;
    if (this.strategy != null)
      id = this.strategy.type;
    return id;
  }

  public String getAltHost()
  {
    return this.altHost;
  }

  public void setAltHost(String altHost)
  {
    this.altHost = altHost;
  }

  public String getSpecificHost()
  {
    return this.specificHost;
  }

  public void setSpecificHost(String specificHost)
  {
    this.specificHost = specificHost;
  }
}
