/*
 * Remembers, for each domain and network, the download strategy that last worked, and turns it
 * into a DownloadStrategyPlan for each download. A singleton built from a Context fills three
 * shared retry orders and loads the remembered map from SharedPreferences. buildStrategyPlan looks
 * the domain up, or derives a strategy from NetworkStateCache, and sets port and host overrides
 * from the strategy's IPInfo. Callers report outcomes to updateBestStrategy, which stores winners,
 * drops failed entries and persists the map through a Parcel and ByteCodec, holding writes back
 * while downloads run.
 */
package com.qq.component.network.downloader.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qq.component.network.NetworkComponent;
import com.qq.component.network.NetworkManager;
import com.qq.component.network.codec.ByteCodec;
import com.qq.component.network.downloader.common.DownloadUtils;
import com.qq.component.network.downloader.common.IPInfo;
import com.qq.component.network.downloader.impl.AbstractDownloadTask;
import com.qq.component.network.module.log.Logger;
import com.qq.component.network.module.quality.NetworkStateCache;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadGlobalStrategy
{
  /**
   * Assigned by the singleton constructor. The StrategyInfo Parcel constructor uses its class
   * loader, so persisted strategies can only be read once the singleton exists.
   */
  static Context appContext = null;
  /**
   * Type ids 1 to 5 of these constants are what plans and lists compare. resolveType maps any new
   * StrategyInfo whose flags match one of them onto its id.
   */
  public static final StrategyInfo DEFAULT_STRATEGY = new StrategyInfo(1, false, false, false);
  public static final StrategyInfo FIRST_ALTERNATE = new StrategyInfo(2, true, false, false);
  public static final StrategyInfo SECOND_ALTERNATE = new StrategyInfo(3, true, true, false);
  public static final StrategyInfo FORCED_STRATEGY = new StrategyInfo(4, false, false, true);
  public static final StrategyInfo FORCED_ALTERNATE = new StrategyInfo(5, false, false, false, true);
  /**
   * Retry orders shared by every plan, filled by the private constructor, which getInstance runs
   * once. Each holds eight entries: SECOND_ALTERNATE comes first in primaryStrategies,
   * FIRST_ALTERNATE in wifiStrategies and DEFAULT_STRATEGY in mobileStrategies.
   */
  static ArrayList primaryStrategies = new ArrayList();
  static ArrayList wifiStrategies = new ArrayList();
  static ArrayList mobileStrategies = new ArrayList();
  private static final byte[] INSTANCE_LOCK = new byte[0];
  private static volatile DownloadGlobalStrategy instance = null;
  /**
   * Maps buildCacheKey keys to the StrategyInfo that last succeeded there. This map is what gets
   * persisted.
   */
  private ConcurrentHashMap bestStrategies = new ConcurrentHashMap();
  private PortConfigStrategy ipPolicy;
  private SharedPreferences prefs;
  /**
   * Counts map changes not yet written. saveBestStrategies writes only when it is non-zero.
   */
  private volatile int unsavedChanges = 0;

  private DownloadGlobalStrategy(Context context)
  {
    this.ipPolicy = NetworkComponent.getInstance(context).getPortConfigStrategy();
    primaryStrategies.add(SECOND_ALTERNATE);
    primaryStrategies.add(DEFAULT_STRATEGY);
    primaryStrategies.add(DEFAULT_STRATEGY);
    primaryStrategies.add(FORCED_ALTERNATE);
    primaryStrategies.add(FORCED_ALTERNATE);
    primaryStrategies.add(FORCED_STRATEGY);
    primaryStrategies.add(FORCED_STRATEGY);
    primaryStrategies.add(FIRST_ALTERNATE);
    wifiStrategies.add(FIRST_ALTERNATE);
    wifiStrategies.add(DEFAULT_STRATEGY);
    wifiStrategies.add(DEFAULT_STRATEGY);
    wifiStrategies.add(FORCED_ALTERNATE);
    wifiStrategies.add(FORCED_ALTERNATE);
    wifiStrategies.add(FORCED_STRATEGY);
    wifiStrategies.add(FORCED_STRATEGY);
    wifiStrategies.add(SECOND_ALTERNATE);
    mobileStrategies.add(DEFAULT_STRATEGY);
    mobileStrategies.add(DEFAULT_STRATEGY);
    mobileStrategies.add(FORCED_ALTERNATE);
    mobileStrategies.add(FORCED_ALTERNATE);
    mobileStrategies.add(FORCED_STRATEGY);
    mobileStrategies.add(FORCED_STRATEGY);
    mobileStrategies.add(SECOND_ALTERNATE);
    mobileStrategies.add(FIRST_ALTERNATE);
    // Set before loadBestStrategies, because unparcelling the stored map needs its class loader.
    appContext = context;
    if (appContext != null)
      this.prefs = appContext.getSharedPreferences("downloa_stragegy", 0);
    loadBestStrategies();
  }

  /**
   * Returns null when url or domain is empty. Otherwise an unexpired cached entry for the current
   * network is used; an expired one is discarded and replaced by a new strategy.
   */
  private StrategyInfo findStrategy(String url, String domain)
  {
    StrategyInfo strategyInfo;
    if ((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(domain)))
    {
      String cacheKey = buildCacheKey(domain, NetworkManager.getNetworkType());
      strategyInfo = (StrategyInfo)this.bestStrategies.get(cacheKey);
      if ((strategyInfo != null) && (!strategyInfo.isValid()))
      {
        Logger.info("DownloadGlobalStrategy", "best strategy invalid! domain:" + domain + " threadId:" + Thread.currentThread().getId());
        strategyInfo = null;
      }
      boolean stable = NetworkStateCache.getInstance().isStableNetwork();
      boolean fast = NetworkStateCache.getInstance().isFastNetwork();
      if (!isStrategyAvailable(strategyInfo, stable, fast))
        strategyInfo = new StrategyInfo(stable, fast, false);
    }
    else
    {
      strategyInfo = null;
    }
    return strategyInfo;
  }

  /**
   * Double-checked lazy singleton. Only the first caller's Context is used.
   */
  public static DownloadGlobalStrategy getInstance(Context context)
  {
    if (instance == null)
    {
      synchronized (INSTANCE_LOCK)
      {
        if (instance == null)
          instance = new DownloadGlobalStrategy(context);
      }
    }
    return instance;
  }

  /**
   * Any non-null strategy counts as available.
   */
  private boolean isStrategyAvailable(StrategyInfo strategyInfo, boolean stable, boolean fast)
  {
    return strategyInfo != null;
  }

  /**
   * Replaces the in-memory map with the one stored under download_best_strategy. Without prefs or
   * a stored value nothing is read, and a decode or unparcel failure is only logged.
   */
  private void loadBestStrategies()
  {
    Parcel parcel = null;
    if (this.prefs != null)
    {
      this.bestStrategies.clear();
      String encoded = this.prefs.getString("download_best_strategy", null);
      if (encoded != null)
      {
        try
        {
          parcel = DownloadUtils.toParcel(ByteCodec.decode(encoded, 0));
          parcel.readMap(this.bestStrategies, appContext.getClassLoader());
        }
        catch (Throwable throwable)
        {
          Logger.info("download", "download", throwable);
        }
        finally
        {
          if (parcel != null)
            parcel.recycle();
        }
      }
    }
  }

  /**
   * The list is mobileStrategies off wifi and primaryStrategies on wifi.
   */
  public DownloadStrategyPlan buildStrategyPlan(String url, String domain)
  {
    int port = 80;
    DownloadStrategyPlan plan = new DownloadStrategyPlan(this);
    plan.strategy = findStrategy(url, domain);
    if (!NetworkManager.isWifi())
      plan.strategies = mobileStrategies;
    else
      plan.strategies = primaryStrategies;
    // Port stays 80 unless the domain has a port config and the strategy is unexpired and has
    // IPInfo whose port DownloadUtils accepts.
    if ((this.ipPolicy != null) && (this.ipPolicy.hasPortConfig(domain)) && (plan.strategy != null) && (plan.strategy.getIpInfo() != null) && (plan.strategy.isValid()))
    {
      int ipPort = plan.strategy.getIpInfo().port;
      if (DownloadUtils.isValidPort(ipPort))
        port = ipPort;
    }
    plan.setPort(port);
    // The IPInfo host lands in a different plan field by type. FORCED_STRATEGY sets the specific
    // host, FORCED_ALTERNATE the alternate host, and DEFAULT_STRATEGY the domain. The two
    // alternate types set no host.
    if ((plan.strategy != null) && (plan.strategy.getIpInfo() != null) && (plan.strategy.isValid()) && (!TextUtils.isEmpty(plan.strategy.getIpInfo().host)))
    {
      if (plan.strategy.type == FORCED_STRATEGY.type)
        plan.setSpecificHost(plan.strategy.getIpInfo().host);
      else if (plan.strategy.type == FORCED_ALTERNATE.type)
        plan.setAltHost(plan.strategy.getIpInfo().host);
      else if (plan.strategy.type == DEFAULT_STRATEGY.type)
        plan.setDomain(plan.strategy.getIpInfo().host);
    }
    return plan;
  }

  public synchronized void saveBestStrategies()
  {
    // Saving is deferred while downloads run, unless enough changes have piled up
    if ((this.prefs != null) && (this.unsavedChanges != 0) && ((AbstractDownloadTask.getActiveTaskCount() <= 0) || (this.unsavedChanges >= 5)))
    {
      // Cleared before the write. If the write throws, the exception is only logged and these
      // changes are not counted again.
      this.unsavedChanges = 0;
      Logger.debug("DownloadGlobalStrategy", "save best strategys");
      Parcel parcel = null;
      try
      {
        parcel = Parcel.obtain();
        // The whole map is parcelled, its bytes passed through ByteCodec, and the string committed
        // synchronously under the key that loadBestStrategies reads.
        parcel.writeMap(this.bestStrategies);
        byte[] bytes = parcel.marshall();
        String encoded = new String(ByteCodec.encode(bytes, 0));
        this.prefs.edit().putString("download_best_strategy", encoded).commit();
      }
      catch (Exception exception)
      {
        Logger.info("download", "download", exception);
      }
      finally
      {
        if (parcel != null)
          parcel.recycle();
      }
    }
  }

  /**
   * An empty url or a null strategyInfo does nothing, and a null domain skips the map. On success,
   * a strategy that differs from the stored one replaces it. On failure, the stored entry is
   * removed only if equal, which compares type, flags and IPInfo. Each change bumps the counter
   * and tries to save.
   */
  public void updateBestStrategy(Context context, String url, String domain, StrategyInfo strategyInfo, boolean success)
  {
    if ((!TextUtils.isEmpty(url)) && (strategyInfo != null))
    {
      String networkType = NetworkManager.getNetworkType();
      if (domain != null)
      {
        String cacheKey = buildCacheKey(domain, networkType);
        StrategyInfo current = (StrategyInfo)this.bestStrategies.get(cacheKey);
        if (success)
        {
          if (!strategyInfo.equals(current))
          {
            this.bestStrategies.put(cacheKey, strategyInfo);
            this.unsavedChanges = (1 + this.unsavedChanges);
            saveBestStrategies();
          }
        }
        else if (strategyInfo.equals(current))
        {
          this.bestStrategies.remove(cacheKey);
          this.unsavedChanges = (1 + this.unsavedChanges);
          saveBestStrategies();
        }
        // Retries a held-back save. For example, four changes pending while downloads ran are
        // written once the active task count reaches zero.
        if (this.unsavedChanges > 0)
          saveBestStrategies();
      }
      // A successful alternate strategy reports its enabled and secure flags to NetworkStateCache,
      // even when domain is null.
      if ((success) && ((strategyInfo.type == SECOND_ALTERNATE.type) || (strategyInfo.type == FIRST_ALTERNATE.type)))
        NetworkStateCache.getInstance().recordNetworkState(context, strategyInfo.enabled, strategyInfo.secure);
    }
  }

  /**
   * The key is domain_networkType, with _SSID appended on wifi when the SSID is non-empty. For
   * example, domain d on wifi with SSID s gives d_wifi_s, so each wifi network keeps its own
   * entry.
   */
  private String buildCacheKey(String domain, String networkType)
  {
    String wifiKey = "";
    if ("wifi".equals(networkType))
    {
      String wifiSsid = NetworkManager.getWifiSsid();
      wifiKey = TextUtils.isEmpty(wifiSsid) ? "" : "_" + wifiSsid;
    }
    return domain + "_" + networkType + wifiKey;
  }

  /**
   * A strategy's type id, flags, optional IPInfo and creation time, parcelled field by field so it
   * can live in the persisted map.
   */
  public static class StrategyInfo
    implements Parcelable
  {
    public static final Parcelable.Creator CREATOR = new StrategyInfoCreator();
    private IPInfo ipInfo;
    /**
     * Creation time in milliseconds. isValid measures age from it, and it survives parcelling.
     */
    private long timestamp;
    public boolean enabled;
    public boolean fallback = false;
    public boolean ipv6Only;
    public boolean secure;
    public int type;

    public StrategyInfo(int type, boolean enabled, boolean secure, boolean ipv6Only)
    {
      this(type, enabled, secure, ipv6Only, false);
    }

    /**
     * Flags are normalised before resolveType, so flags matching a predefined strategy replace the
     * given type.
     */
    public StrategyInfo(int type, boolean enabled, boolean secure, boolean ipv6Only, boolean fallback)
    {
      this.type = type;
      this.enabled = enabled;
      this.secure = secure;
      this.ipv6Only = ipv6Only;
      this.fallback = fallback;
      this.timestamp = System.currentTimeMillis();
      normalizeFlags();
      resolveType();
    }

    public StrategyInfo(boolean enabled, boolean secure, boolean ipv6Only)
    {
      this(0, enabled, secure, ipv6Only, false);
    }

    /**
     * A null parcel leaves every field at its default, including a timestamp of 0, which isValid
     * then treats as expired.
     */
    public StrategyInfo(Parcel parcel)
    {
      if (parcel != null)
      {
        this.type = parcel.readInt();
        this.enabled = parcel.readInt() == 1;
        this.secure = parcel.readInt() == 1;
        this.ipv6Only = parcel.readInt() == 1;
        this.fallback = parcel.readInt() == 1;
        this.ipInfo = ((IPInfo)parcel.readParcelable(DownloadGlobalStrategy.appContext.getClassLoader()));
        this.timestamp = parcel.readLong();
      }
    }

    // Takes the id of the predefined strategy whose flags match these
    private void resolveType()
    {
      // The first match wins. While the constants are being created, later ones are still null and
      // sameAs(null) is false, and no constant's flags match an earlier one's, so each keeps the
      // id it was given.
      if (sameAs(DownloadGlobalStrategy.DEFAULT_STRATEGY))
      {
        this.type = DownloadGlobalStrategy.DEFAULT_STRATEGY.type;
        return;
      }
      if (sameAs(DownloadGlobalStrategy.SECOND_ALTERNATE))
      {
        this.type = DownloadGlobalStrategy.SECOND_ALTERNATE.type;
        return;
      }
      if (sameAs(DownloadGlobalStrategy.FIRST_ALTERNATE))
      {
        this.type = DownloadGlobalStrategy.FIRST_ALTERNATE.type;
        return;
      }
      if (sameAs(DownloadGlobalStrategy.FORCED_STRATEGY))
      {
        this.type = DownloadGlobalStrategy.FORCED_STRATEGY.type;
        return;
      }
      if (sameAs(DownloadGlobalStrategy.FORCED_ALTERNATE))
      {
        this.type = DownloadGlobalStrategy.FORCED_ALTERNATE.type;
        return;
      }
    }

    /**
     * ipv6Only forces enabled off, and a disabled strategy cannot be secure. For example, (true,
     * true, true) becomes (false, false, true), the flags of FORCED_STRATEGY.
     */
    private void normalizeFlags()
    {
      if (this.ipv6Only)
        this.enabled = false;
      if (!this.enabled)
        this.secure = false;
    }

    /**
     * FORCED_ALTERNATE expires after 7200000 ms (two hours); every other type expires after
     * 604800000 ms (seven days).
     */
    public long getValidityMillis()
    {
      if (this.type == DownloadGlobalStrategy.FORCED_ALTERNATE.type)
        return 7200000L;
      return 604800000L;
    }

    public IPInfo getIpInfo()
    {
      return this.ipInfo;
    }

    /**
     * Only type and the three flags are carried over. ipInfo and fallback are not, and the
     * timestamp is now. A positive type is restored because resolveType may have replaced it.
     */
    public StrategyInfo copy()
    {
      StrategyInfo strategyInfo = new StrategyInfo(this.type, this.enabled, this.secure, this.ipv6Only);
      if (this.type > 0)
        strategyInfo.type = this.type;
      return strategyInfo;
    }

    public void setIpInfo(IPInfo ipInfo)
    {
      this.ipInfo = ipInfo;
    }

    /**
     * Valid while age is between 0 and the window, so a future timestamp counts as invalid. For
     * example, a FORCED_ALTERNATE aged 10800000 ms is expired.
     */
    public boolean isValid()
    {
      long validity = getValidityMillis();
      long elapsed = System.currentTimeMillis() - this.timestamp;
      return (elapsed >= 0L) && (elapsed <= validity);
    }

    /**
     * Two nulls match; a null and a non-null do not.
     */
    public boolean ipInfoEquals(IPInfo first, IPInfo second)
    {
      if (first != null)
        return first.equals(second);
      return second == null;
    }

    /**
     * Compares fallback but not type, unlike equals, so resolveType can match on flags alone.
     */
    public boolean sameAs(Object other)
    {
      if (this == other)
        return true;
      if (!(other instanceof StrategyInfo))
        return false;
      StrategyInfo strategyInfo = (StrategyInfo)other;
      return (strategyInfo.fallback == this.fallback) && (strategyInfo.enabled == this.enabled) && (strategyInfo.ipv6Only == this.ipv6Only) && (strategyInfo.secure == this.secure) && (ipInfoEquals(strategyInfo.ipInfo, this.ipInfo));
    }

    @Override
    public Object clone()
    {
      return copy();
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    @Override
    public boolean equals(Object other)
    {
      if (this == other)
        return true;
      if (!(other instanceof StrategyInfo))
        return false;
      StrategyInfo strategyInfo = (StrategyInfo)other;
      return (strategyInfo.type == this.type) && (strategyInfo.enabled == this.enabled) && (strategyInfo.ipv6Only == this.ipv6Only) && (strategyInfo.secure == this.secure) && (ipInfoEquals(strategyInfo.ipInfo, this.ipInfo));
    }

    @Override
    public String toString()
    {
      return new String("(id:" + this.type + "," + this.enabled + "," + this.secure + "," + this.ipv6Only + "," + (this.ipInfo != null ? this.ipInfo.toString() : "N/A") + ")");
    }

    /**
     * The Parcel constructor reads these fields in this same order: type, four flags as 1 or 0,
     * IPInfo, timestamp.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
      if (parcel == null)
        return;
      parcel.writeInt(this.type);
      parcel.writeInt(this.enabled ? 1 : 0);
      parcel.writeInt(this.secure ? 1 : 0);
      parcel.writeInt(this.ipv6Only ? 1 : 0);
      parcel.writeInt(this.fallback ? 1 : 0);
      parcel.writeParcelable(this.ipInfo, 0);
      parcel.writeLong(this.timestamp);
    }
  }
}
