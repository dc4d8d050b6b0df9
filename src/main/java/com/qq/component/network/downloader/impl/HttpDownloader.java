package com.qq.component.network.downloader.impl;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.component.network.NetworkManager;
import com.qq.component.network.base.DnsInfo;
import com.qq.component.network.base.NetUtils;
import com.qq.component.network.base.ProxyInfo;
import com.qq.component.network.base.http.RequestFactory;
import com.qq.component.network.base.http.RequestParams;
import com.qq.component.network.threadpool.JobControl;
import com.qq.component.network.downloader.DownloadResult;
import com.qq.component.network.downloader.DownloadSession;
import com.qq.component.network.downloader.common.IPInfo;
import com.qq.component.network.downloader.strategy.DownloadGlobalStrategy;
import com.qq.component.network.module.common.CommonModule;
import com.qq.component.network.module.common.IpResolver;
import com.qq.component.network.module.log.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Runs one HTTP download with retries. Each attempt can target a direct IP, a forced IP, a
 * resolved IP or a proxy, chosen by the strategy plan.
 */
public class HttpDownloader extends AbstractDownloadTask
{
  /**
   * Taken at construction, so totalDuration spans all attempts of this task.
   */
  private final long startUptime = SystemClock.uptimeMillis();
  private boolean allowProxy;
  private boolean apnProxy;
  private String sessionTag;
  private String domainRegex;
  /**
   * 0 means the URL names no port, and the strategy's port is used instead.
   */
  private int defaultPort = 0;
  /**
   * Remembered across attempts so the same proxy is not tried twice in a row.
   */
  private ProxyInfo lastProxy;
  private String recvDataLog = "";

  private String ipUrl;
  long connectTime = 0L;
  int connectCount = 0;
  long execRequestTime = 0L;
  int execCount = 0;
  long sendRequestTime = 0L;
  long recvResponseTime = 0L;
  long recvDataTime = 0L;

  public HttpDownloader(Context paramContext, HttpClient paramHttpClient, String paramString1, String paramString2, boolean paramBoolean)
  {
    super(paramContext, paramHttpClient, paramString1, paramString2, paramBoolean);
  }

  @Override
  protected void ensureFileKey()
  {
    // Host pattern, port and tag are derived once from the URL and reused by every attempt.
    super.ensureFileKey();

    this.domainRegex = com.qq.component.network.downloader.common.DownloadUtils.getAuthority(getUrl());
    this.defaultPort = com.qq.component.network.downloader.common.DownloadUtils.getPort(getUrl());
    this.sessionTag = RequestFactory.buildTag(getUrl());
  }

  /**
   * Picks the strategy for the given attempt and prepares its target address.
   * Returns false when the strategy offers nothing new to try.
   */
  private boolean selectStrategy(int paramInt)
  {
    // Fallback port when the plan holds no valid port. The plan is reset to 80 in that case too.
    int i = 80;
    boolean bool = false;

    String str1 = getFileKey();

    if (this.proxyStrategy == null) {
      this.proxyStrategy = DownloadGlobalStrategy.getInstance(this.context).buildStrategyPlan(getUrl(), getFileKey());
    }

    // Keep the previous attempt's strategy before nextStrategy overwrites it. Each branch below
    // checks it to tell whether the same strategy type is being tried twice in a row.
    this.strategyInfo = this.defaultStrategyInfo;

    this.defaultStrategyInfo = this.proxyStrategy.nextStrategy(paramInt);

    Logger.info("downloader", "downloader strategy: " + this.defaultStrategyInfo.toString() + " currAttempCount:" + paramInt + " best:" + this.proxyStrategy.getBest() + " url:" + getUrl() + " Apn:" + NetworkManager.getApn() + " ISP:" + NetworkManager.getIsp() + " threadid:" + Thread.currentThread().getId());

    this.allowProxy = this.defaultStrategyInfo.allowProxy;
    this.apnProxy = this.defaultStrategyInfo.apnProxy;

    int k = this.proxyStrategy.getPort();
    if (!com.qq.component.network.downloader.common.DownloadUtils.isValidPort(k)) {
      this.proxyStrategy.setPort(80);
    } else {
      i = k;
    }
    if (DownloadGlobalStrategy.FORCED_STRATEGY.type == this.defaultStrategyInfo.type)
    {
      // The same forced strategy as last time is only worth another try on a different port. The
      // header strategy must give a valid port other than the current one; otherwise this attempt
      // is skipped.
      if ((this.strategyInfo != null) && (DownloadGlobalStrategy.FORCED_STRATEGY.type == this.strategyInfo.type))
      {
        if ((this.headerStrategy != null) && (this.headerStrategy.supports(str1)))
        {
          int j = this.headerStrategy.alternatePort(str1, i);
          if ((j != i) && (com.qq.component.network.downloader.common.DownloadUtils.isValidPort(j))) {
            i = j;
          } else {
            Logger.info("downloader", "downloader strategy: Pass! port:" + i + " newport:" + j + " threadId:" + Thread.currentThread().getId());

            return bool;
          }
        } else {
          Logger.info("downloader", "downloader strategy: Pass! Not support !80. threadId:" + Thread.currentThread().getId());

          return bool;
        }

      }

      String str2 = this.proxyStrategy.getDomainIp();

      if ((this.fallbackStrategy != null) && 
        (!this.fallbackStrategy.isAvailable(str1, str2)))
      {
        this.proxyStrategy.setDomainIp(null);

        str2 = this.fallbackStrategy.pickIp(str1);
        if (TextUtils.isEmpty(str2))
        {
          Logger.info("downloader", "downloader strategy: backup ip is null. Pass! threadId:" + Thread.currentThread().getId());

          return bool;
        }

        this.proxyStrategy.setDomainIp(str2);
      }

      // Skip the domain IP if it is missing or matches the direct or resolved IP. That address is
      // covered by another strategy, so retrying it here would repeat the same connection.
      if ((str2 == null) || 
        (str2.equals(this.proxyStrategy.getDirectIp())) || 
        (str2.equals(this.proxyStrategy.getResolvedIp())))
      {
        Logger.info("downloader", "downloader strategy: Pass! Domain IP 重复. threadId:" + Thread.currentThread().getId());

        return bool;
      }

      // Set the IP on a copy so the object returned by nextStrategy, which may be shared, keeps no
      // per-attempt address.
      this.defaultStrategyInfo = this.defaultStrategyInfo.copy();
      this.defaultStrategyInfo.setIpInfo(new IPInfo(str2, i));
    }
    else if (DownloadGlobalStrategy.FORCED_ALTERNATE.type == this.defaultStrategyInfo.type)
    {
      if ((this.strategyInfo != null) && (DownloadGlobalStrategy.FORCED_ALTERNATE.type == this.strategyInfo.type))
      {
        if ((this.headerStrategy != null) && (this.headerStrategy.supports(str1)))
        {
          int j = this.headerStrategy.alternatePort(str1, i);
          if ((j != i) && (com.qq.component.network.downloader.common.DownloadUtils.isValidPort(j))) {
            i = j;
          } else {
            Logger.info("downloader", "downloader strategy: Pass! port:" + i + " newport:" + j + " threadId:" + Thread.currentThread().getId());

            return bool;
          }
        } else {
          Logger.info("downloader", "downloader strategy: Pass! Not support !80. threadId:" + Thread.currentThread().getId());

          return bool;
        }

      }

      String str2 = IpResolver.getInstance().resolve(str1);

      if ((str2 == null) || (str2.equals(this.proxyStrategy.getDomainIp())) || (str2.equals(this.proxyStrategy.getDirectIp())))
      {
        // Clear the resolved IP on a miss or duplicate so later duplicate checks do not compare
        // against a stale address.
        this.proxyStrategy.setResolvedIp(null);
        Logger.info("downloader", "downloader strategy: Pass! Domain IP 重复. threadId:" + Thread.currentThread().getId());

        return bool;
      }

      this.proxyStrategy.setResolvedIp(str2);

      this.defaultStrategyInfo = this.defaultStrategyInfo.copy();
      this.defaultStrategyInfo.setIpInfo(new IPInfo(str2, i));
    }
    else
    {
      if (DownloadGlobalStrategy.DEFAULT_STRATEGY.type == this.defaultStrategyInfo.type)
      {
        if ((this.strategyInfo != null) && (DownloadGlobalStrategy.DEFAULT_STRATEGY.type == this.strategyInfo.type))
        {
          if ((this.headerStrategy != null) && (this.headerStrategy.supports(str1)))
          {
            int j = this.headerStrategy.alternatePort(str1, i);
            if ((j != i) && (com.qq.component.network.downloader.common.DownloadUtils.isValidPort(j))) {
              i = j;
            } else {
              Logger.info("downloader", "downloader strategy: Pass! port:" + i + " newport:" + j + " threadId:" + Thread.currentThread().getId());

              return bool;
            }
          } else {
            Logger.info("downloader", "downloader strategy: Pass! Not support !80. threadId:" + Thread.currentThread().getId());

            return bool;
          }

        }

      }
      else if ((DownloadGlobalStrategy.FIRST_ALTERNATE.type == this.defaultStrategyInfo.type) || (DownloadGlobalStrategy.SECOND_ALTERNATE.type == this.defaultStrategyInfo.type)) {
        // Only the second alternate asks for the APN proxy. Both alternates return true without
        // setting an IP, so the request goes to the original host through the proxy.
        ProxyInfo localProxyInfo = NetUtils.getProxy(this.context, DownloadGlobalStrategy.SECOND_ALTERNATE.type == this.defaultStrategyInfo.type);

        if (localProxyInfo != null)
        {
          // The same proxy as the previous alternate attempt would give the same result, so this
          // attempt is skipped.
          if (localProxyInfo.equals(this.lastProxy)) {
            Logger.info("downloader", "downloader strategy: proxy 重复. Pass! threadId:" + Thread.currentThread().getId());

            return bool;
          }

          this.lastProxy = localProxyInfo;
        } else {
          Logger.info("downloader", "downloader strategy: proxy is null. Pass! threadId:" + Thread.currentThread().getId());

          return bool;
        }

        return true;
      }

      // Both the default strategy and any type not matched above end up here and use the direct
      // IP.
      String str2 = this.proxyStrategy.getDirectIp();

      // If the strategy reports the current direct IP as unavailable, it is cleared and replaced
      // by a fresh pick. An empty pick skips the attempt.
      if ((this.strategy != null) && (!this.strategy.isAvailable(str1, str2)))
      {
        this.proxyStrategy.setDirectIp(null);

        str2 = this.strategy.pickIp(str1);
        if (TextUtils.isEmpty(str2))
        {
          Logger.info("downloader", "downloader strategy: direct ip is null. Pass! threadId:" + Thread.currentThread().getId());

          return bool;
        }

        this.proxyStrategy.setDirectIp(str2);
      }

      if ((str2 == null) || 
        (str2.equals(this.proxyStrategy.getDomainIp())) || 
        (str2.equals(this.proxyStrategy.getResolvedIp())))
      {
        Logger.info("downloader", "downloader strategy: Pass! Domain IP 重复. threadId:" + Thread.currentThread().getId());

        return bool;
      }

      this.defaultStrategyInfo = this.defaultStrategyInfo.copy();
      this.defaultStrategyInfo.setIpInfo(new IPInfo(str2, i));
    }

    return true;
  }

  public void doDownload(JobControl paramJobControl, DownloadResult paramDownloadResult)
  {
    // One id shared by every session of this download, so attempts can be grouped together.
    int n = DownloadHelper.combineHash(getUrl(), paramDownloadResult);
    long l2 = 0L;
    int i = 0;

    while (!paramJobControl.isCancelled())
    {
      // With no network the download ends at once with reason 6 and no further attempts.
      if (!NetUtils.isNetAvailable(this.context))
      {
        paramDownloadResult.getStatus().setReason(6);
        recordResult(paramJobControl, paramDownloadResult, null);
        return;
      }

      long l1 = SystemClock.uptimeMillis();

      DownloadSession localDownloadSession = new DownloadSession();
      localDownloadSession.id = n;
      localDownloadSession.url = getUrl();
      localDownloadSession.fileKey = getFileKey();
      localDownloadSession.startTime = System.currentTimeMillis();

      this.httpGet = null;
      HttpResponse localHttpResponse = null;
      HttpContext localHttpContext = null;
      int j = 0;
      Throwable localThrowable = null;
      // The receive log is rebuilt for each attempt so one failure log does not carry data from
      // earlier attempts.
      this.recvDataLog = "";
      long l3 = System.currentTimeMillis();

      if (selectStrategy(getRetryCount()))
      {
        boolean succeeded = false;
        try {
          RequestParams localRequestParams = (RequestParams)this.threadBuffer.get();
          localRequestParams.allowProxy = this.allowProxy;
          localRequestParams.apnProxy = this.apnProxy;
          localRequestParams.proxy = (this.listener != null ? this.listener.getProxy() : null);
          localDownloadSession.retry = i;
          localDownloadSession.sessionTag = this.sessionTag;
          this.ipUrl = resolveCachedUrl(getUrl());
          if ((this.defaultStrategyInfo != null) && (this.defaultStrategyInfo.getIpInfo() != null) && (!TextUtils.isEmpty(this.defaultStrategyInfo.getIpInfo().host)))
          {
            String str = this.defaultStrategyInfo.getIpInfo().host;
            localDownloadSession.address = str;
            String str2 = getFileKey();
            // Only an address with fewer than two colons gets a port appended and is put into the
            // URL. Addresses with two or more colons keep the original URL.
            if (com.qq.component.network.downloader.common.DownloadUtils.countChar(str, ':') < 2)
            {
              int k;
              if (this.defaultPort > 0) {
                k = this.defaultPort;
                this.defaultStrategyInfo.getIpInfo().port = k;
              }
              else
              {
                k = this.defaultStrategyInfo.getIpInfo().port;
              }

              if (!com.qq.component.network.downloader.common.DownloadUtils.isValidPort(k)) {
                k = 80;
              }

              str2 = str + ":" + k;

              if (this.domainRegex != null) {
                // domainRegex is used as a regular expression, and only its first match in the URL
                // is replaced with host:port.
                this.ipUrl = this.ipUrl.replaceFirst(this.domainRegex, str2);
              }

            }

            localDownloadSession.strategyName = this.defaultStrategyInfo.toString();

            Logger.debug("downloader", "downloader strategy run: " + localDownloadSession.strategyName + " domain:" + str2 + " url:" + getUrl() + " threadId:" + Thread.currentThread().getId());
          }

          this.httpGet = RequestFactory.createRequest(this.context, getUrl(), getFileKey(), this.ipUrl, this.sessionTag, localRequestParams);
          if (this.resumeStrategy != null) {
            this.resumeStrategy.onBeforeRequest(this.httpGet, getUrl(), getFileKey());
          }

          onBeforeRequest(getUrl(), getFileKey(), this.httpGet);
          onAfterRequest(getUrl(), getFileKey(), this.httpGet);

          localHttpContext = RequestFactory.createContext();
          // Time from before strategy selection up to the request being sent. It covers IP picking
          // and resolving, and is logged as getIP.
          l2 = System.currentTimeMillis() - l3;
          localHttpResponse = this.httpClient.execute(this.httpGet, localHttpContext);

          if (localHttpResponse == null)
          {
            paramDownloadResult.getStatus().setReason(3);
          } else {
            j = localHttpResponse.getStatusLine().getStatusCode();

            paramDownloadResult.getStatus().httpCode = j;
            // 206 is accepted alongside 200 for partial responses. The attempt succeeds only if
            // saveResponse also returns true.
            if ((200 == j) || (206 == j))
            {
              if (saveResponse(localHttpResponse, paramDownloadResult, paramJobControl, j))
              {
                paramDownloadResult.getStatus().markSuccess();
                succeeded = true;
              }
            } else {
              paramDownloadResult.getStatus().setReason(3);

              // Any other status tells the resume strategy that this URL failed.
              if (this.resumeStrategy != null) {
                this.resumeStrategy.markResult(getUrl(), true);
              }
            }
          }

        }
        catch (Throwable localThrowable1)
        {
          // Any throwable, including errors, becomes the failure reason. The finally block still
          // records the attempt.
          Logger.error("downloader", "", localThrowable1);
          localThrowable = localThrowable1;
          paramDownloadResult.getStatus().setReason(localThrowable1);
        }
        finally
        {
          // Counts requests actually sent. Attempts skipped by selectStrategy do not increase it.
          i++;
          paramDownloadResult.getProcess().setTime(l1, SystemClock.uptimeMillis());
          DnsInfo localDnsInfo = CommonModule.getInstance(this.context).getDnsInfo();

          String str = DownloadHelper.resolveContextTag(localHttpContext, true);
          String str1 = DownloadHelper.resolveContextTag(localHttpContext, false);

          // The resume strategy sees the response only when the attempt failed.
          if ((!paramDownloadResult.getStatus().isSuccess()) && 
            (this.resumeStrategy != null)) {
            this.resumeStrategy.onAfterResponse(getUrl(), paramDownloadResult.getFilePath(), localHttpResponse);
          }

          // Logging, strategy feedback and session details are skipped once the job is cancelled.
          // recordResult below still runs.
          if (!paramJobControl.isCancelled())
          {
            this.recvDataLog += "--[" + paramDownloadResult.getContent().downloadedSize + "," + this.elapsedTime + "]";

            if (!paramDownloadResult.getStatus().isSuccess()) {
              Logger.error("downloader", "Downloader, fail to download:" + getUrl() + ", dns=" + localDnsInfo + ", remoteAddress=" + str + ", localAddress=" + str1 + ", thread=" + Thread.currentThread().getId() + ", apn=" + NetworkManager.getApn() + ", allowProxy=" + this.allowProxy + ", apnProxy=" + this.apnProxy + ", useProxy=" + (this.allowProxy ? NetUtils.getProxy(this.context, this.apnProxy) : null) + ", netAvailable=" + NetUtils.isNetAvailable(this.context) + ", contentType=" + paramDownloadResult.getContent().contentType + ", duration=" + paramDownloadResult.getProcess().duration + ", totalDuration=" + (SystemClock.uptimeMillis() - this.startUptime) + ", size=(" + paramDownloadResult.getContent().contentLength + "," + paramDownloadResult.getContent().downloadedSize + ")" + ", realsize=" + paramDownloadResult.getContent().realSize + ", retry=(" + getRetryCount() + "," + getMaxRetries() + ")" + ", reason=" + paramDownloadResult.getStatus().getReason() + ", httpStatus=" + j + " ipUrl:" + this.ipUrl + ", strategyId=" + (this.defaultStrategyInfo != null ? Integer.valueOf(this.defaultStrategyInfo.type) : Integer.valueOf(0)) + ", clientip=" + paramDownloadResult.getContent().clientIp + ", getIP:(" + l2 + ")" + ", connect:(" + this.connectTime + "," + this.connectCount + ")" + ", exeReqest:(" + this.execRequestTime + "," + this.execCount + ")" + ", sendReq:(" + this.sendRequestTime + ")" + ", recvRsp:(" + this.recvResponseTime + ")" + ", recvData:(" + this.recvDataLog + ")" + ", Concurrent:(" + getMaxConnections() + ")" + ", mobileProxy=" + ((this.listener != null) ? this.listener.getProxy() : null), localThrowable);
            }
            else
            {
              Logger.info("downloader", "Downloader, succeed to download:" + getUrl() + ", dns=" + localDnsInfo + ", remoteAddress=" + str + ", localAddress=" + str1 + ", thread=" + Thread.currentThread().getId() + ", apn=" + NetworkManager.getApn() + ", allowProxy=" + this.allowProxy + ", apnProxy=" + this.apnProxy + ", useProxy=" + (this.allowProxy ? NetUtils.getProxy(this.context, this.apnProxy) : null) + ", duration=" + paramDownloadResult.getProcess().duration + ", totalDuration=" + (SystemClock.uptimeMillis() - this.startUptime) + ", size=(" + paramDownloadResult.getContent().contentLength + "," + paramDownloadResult.getContent().downloadedSize + ")" + ", realsize=" + paramDownloadResult.getContent().realSize + ", retry=(" + getRetryCount() + "," + getMaxRetries() + ")" + ", httpStatus=" + j + ", contentType=" + paramDownloadResult.getContent().contentType + " ipUrl:" + this.ipUrl + ", strategyId=" + (this.defaultStrategyInfo != null ? Integer.valueOf(this.defaultStrategyInfo.type) : Integer.valueOf(0)) + ", clientip=" + paramDownloadResult.getContent().clientIp + ", getIP:(" + l2 + ")" + ", connect:(" + this.connectTime + "," + this.connectCount + ")" + ", exeReqest:(" + this.execRequestTime + "," + this.execCount + ")" + ", sendReq:(" + this.sendRequestTime + ")" + ", recvRsp:(" + this.recvResponseTime + ")" + ", recvData:(" + this.recvDataLog + ")" + ", Concurrent:(" + getMaxConnections() + ")" + ", mobileProxy=" + ((this.listener != null) ? this.listener.getProxy() : null));
            }

            // Report the outcome for the host actually contacted. Later availability checks use
            // this when choosing an IP.
            if ((DownloadGlobalStrategy.FORCED_STRATEGY.type == this.defaultStrategyInfo.type) && (this.fallbackStrategy != null)) {
              // A failure while reporting must not abort the finally block, so it is only logged.
              try {
                this.fallbackStrategy.reportResult(getFileKey(), com.qq.component.network.downloader.common.DownloadUtils.getHost(this.ipUrl), paramDownloadResult.getStatus().isSuccess());
              } catch (Exception localException2) {
                Logger.info("downloader", "", localException2);
              }

            }

            if ((DownloadGlobalStrategy.DEFAULT_STRATEGY.type == this.defaultStrategyInfo.type) && (this.strategy != null)) {
              try {
                this.strategy.reportResult(getFileKey(), com.qq.component.network.downloader.common.DownloadUtils.getHost(this.ipUrl), paramDownloadResult.getStatus().isSuccess());
              } catch (Exception localException3) {
                Logger.info("downloader", "", localException3);
              }
            }

            localDownloadSession.endTime = System.currentTimeMillis();
            localDownloadSession.alias = getContentLength();
            localDownloadSession.response = localHttpResponse;
            localDownloadSession.statusCode = j;
            localDownloadSession.error = localThrowable;
            localDownloadSession.dnsInfo = (localDnsInfo == null ? null : localDnsInfo.toString());

            String str2 = DownloadHelper.resolveContextId(localHttpContext, true);
            // Prefer the remote address seen by the connection over the strategy's host when one
            // is available.
            if (!TextUtils.isEmpty(str2)) {
              localDownloadSession.address = str2;
            }
            localDownloadSession.localAddress = str1;
            localDownloadSession.clientIp = paramDownloadResult.getContent().clientIp;
            localDownloadSession.totalDuration = (SystemClock.uptimeMillis() - this.startUptime);
            // Time since the task was created minus the time spent on this attempt.
            localDownloadSession.networkTime = (SystemClock.uptimeMillis() - this.startUptime - paramDownloadResult.getProcess().duration);
            localDownloadSession.ipResolveTime = l2;
            localDownloadSession.connectTime = this.connectTime;
            localDownloadSession.recvTime = this.recvResponseTime;
            localDownloadSession.elapsedTime = this.elapsedTime;
            localDownloadSession.cached = 0L;
            localDownloadSession.concurrency = getMaxConnections();
            paramDownloadResult.setSession(localDownloadSession);
          }
          // The timings are reset for the next attempt once logged and stored.
          this.connectTime = 0L;
          this.connectCount = 0;
          this.execRequestTime = 0L;
          this.execCount = 0;
          this.sendRequestTime = 0L;
          this.recvResponseTime = 0L;

          recordResult(paramJobControl, paramDownloadResult, localDownloadSession);
          // Abort the request so its connection is released even if the body was not fully read.
          if (this.httpGet != null) {
            this.httpGet.abort();
            this.httpGet = null;
          }
          cleanExpiredConnections();
        }

        // Stop at the first success. Every other outcome, including a skipped strategy, goes to
        // canRetry.
        if (succeeded) {
          return;
        }
      }

      if (!canRetry()) {
        return;
      }
    }

    // Reached only when the job was cancelled between attempts, and then no session is recorded.
    recordResult(paramJobControl, paramDownloadResult, null);
  }
}
