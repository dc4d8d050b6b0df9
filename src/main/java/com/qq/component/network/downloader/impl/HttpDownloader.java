/*
 * Downloads one URL over HTTP, retrying until an attempt succeeds, the job is cancelled, the
 * network is gone or canRetry refuses. Each pass of doDownload asks selectStrategy to pick the
 * next entry of a per-URL strategy plan: a fixed domain IP, a resolver IP, a system proxy, or a
 * direct IP, with an optional alternate port. If the plan offers something new, doDownload
 * rewrites the URL's authority to the chosen IP and port, sends the request, and saves a 200 or
 * 206 body. Every sent attempt is logged, reported back to the IP strategy that chose it, and
 * stored as a DownloadSession. The per-attempt timing fields are then reset.
 */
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
 * Keeps per-download state across attempts: the previous and current strategy info, the last proxy
 * used, and the rewritten URL of the current attempt.
 */
public class HttpDownloader extends AbstractDownloadTask
{
  /**
   * Base for totalDuration and networkTime, so those span every attempt since construction, not
   * just the current one.
   */
  private final long startUptime = SystemClock.uptimeMillis();
  /**
   * Copied from the chosen strategy in selectStrategy and passed into the request params and the
   * logs.
   */
  private boolean allowProxy;
  private boolean apnProxy;
  private String sessionTag;
  /**
   * Authority of the URL, set in ensureFileKey. doDownload passes it as the regex to replaceFirst,
   * swapping the host for the chosen IP and port.
   */
  private String domainRegex;
  /**
   * Port taken from the URL. When above zero it overrides the strategy's port and is written back
   * into the strategy's IPInfo.
   */
  private int defaultPort = 0;
  /**
   * Proxy used by the last proxy attempt. selectStrategy rejects a proxy equal to it, so the same
   * proxy isn't tried twice in a row.
   */
  private ProxyInfo lastProxy;
  /**
   * Emptied at the start of each attempt and given one "--[downloadedSize,elapsedTime]" entry
   * after it, for the log line.
   */
  private String recvDataLog = "";

  /**
   * URL actually sent for the current attempt: the cached form of the URL, with its authority
   * replaced when a strategy supplies an IP.
   */
  private String ipUrl;
  /**
   * Attempt timings, reported in the logs and the session, then zeroed after each attempt. This
   * file sets recvDataTime but never reads or resets it.
   */
  long connectTime = 0L;
  int connectCount = 0;
  long execRequestTime = 0L;
  int execCount = 0;
  long sendRequestTime = 0L;
  long recvResponseTime = 0L;
  long recvDataTime = 0L;

  public HttpDownloader(Context context, HttpClient httpClient, String url, String historyId, boolean highPriority)
  {
    super(context, httpClient, url, historyId, highPriority);
  }

  /**
   * Runs the base key setup, then derives three values from the URL: the authority, the port and
   * the request tag. doDownload reads all three on every attempt.
   */
  @Override
  protected void ensureFileKey()
  {
    super.ensureFileKey();

    this.domainRegex = com.qq.component.network.downloader.common.DownloadUtils.getAuthority(getUrl());
    this.defaultPort = com.qq.component.network.downloader.common.DownloadUtils.getPort(getUrl());
    this.sessionTag = RequestFactory.buildTag(getUrl());
  }

  /**
   * Picks the strategy for the given attempt and prepares its target address.
   * Returns false when the strategy offers nothing new to try.
   */
  private boolean selectStrategy(int attempt)
  {
    // Fallback port, used when the plan holds no valid port.
    int port = 80;

    String fileKey = getFileKey();

    // The plan is built lazily on the first attempt and reused after that, so IPs recorded on it
    // persist across retries.
    if (this.proxyStrategy == null) {
      this.proxyStrategy = DownloadGlobalStrategy.getInstance(this.context).buildStrategyPlan(getUrl(), getFileKey());
    }

    // Shifts the previous attempt's strategy into strategyInfo before fetching the next one. The
    // same-type checks below depend on this order.
    this.strategyInfo = this.defaultStrategyInfo;

    this.defaultStrategyInfo = this.proxyStrategy.nextStrategy(attempt);

    Logger.info("downloader", "downloader strategy: " + this.defaultStrategyInfo.toString() + " currAttempCount:" + attempt + " best:" + this.proxyStrategy.getBest() + " url:" + getUrl() + " Apn:" + NetworkManager.getApn() + " ISP:" + NetworkManager.getIsp() + " threadid:" + Thread.currentThread().getId());

    this.allowProxy = this.defaultStrategyInfo.allowProxy;
    this.apnProxy = this.defaultStrategyInfo.apnProxy;

    // An invalid plan port is reset to 80 on the plan itself, so later attempts read 80 too.
    int planPort = this.proxyStrategy.getPort();
    if (!com.qq.component.network.downloader.common.DownloadUtils.isValidPort(planPort)) {
      this.proxyStrategy.setPort(80);
    } else {
      port = planPort;
    }
    // Pinned domain IP path. If the previous attempt used the same type, it is retried only on an
    // alternate port.
    if (DownloadGlobalStrategy.FORCED_STRATEGY.type == this.defaultStrategyInfo.type)
    {
      // A repeat of the same type needs headerStrategy to give a valid port that differs from the
      // current one. With port 80 and alternatePort 80, the attempt is skipped.
      if ((this.strategyInfo != null) && (DownloadGlobalStrategy.FORCED_STRATEGY.type == this.strategyInfo.type))
      {
        if ((this.headerStrategy != null) && (this.headerStrategy.supports(fileKey)))
        {
          int alternatePort = this.headerStrategy.alternatePort(fileKey, port);
          if ((alternatePort != port) && (com.qq.component.network.downloader.common.DownloadUtils.isValidPort(alternatePort))) {
            port = alternatePort;
          } else {
            Logger.info("downloader", "downloader strategy: Pass! port:" + port + " newport:" + alternatePort + " threadId:" + Thread.currentThread().getId());

            return false;
          }
        } else {
          Logger.info("downloader", "downloader strategy: Pass! Not support !80. threadId:" + Thread.currentThread().getId());

          return false;
        }

      }

      // Starts from the domain IP stored on the plan. The fallback strategy may replace it with a
      // backup IP when it reports that IP as unavailable.
      String ip = this.proxyStrategy.getDomainIp();

      if ((this.fallbackStrategy != null) && 
        (!this.fallbackStrategy.isAvailable(fileKey, ip)))
      {
        // The stale IP is cleared first, so the plan holds no unavailable IP even if no backup is
        // found.
        this.proxyStrategy.setDomainIp(null);

        ip = this.fallbackStrategy.pickIp(fileKey);
        if (TextUtils.isEmpty(ip))
        {
          Logger.info("downloader", "downloader strategy: backup ip is null. Pass! threadId:" + Thread.currentThread().getId());

          return false;
        }

        this.proxyStrategy.setDomainIp(ip);
      }

      // Rejected when missing or equal to the direct or resolved IP, so this slot never reuses an
      // address held by another slot.
      if ((ip == null) || 
        (ip.equals(this.proxyStrategy.getDirectIp())) || 
        (ip.equals(this.proxyStrategy.getResolvedIp())))
      {
        Logger.info("downloader", "downloader strategy: Pass! Domain IP 重复. threadId:" + Thread.currentThread().getId());

        return false;
      }

      // The IP and port are set on a copy, leaving the object returned by nextStrategy unchanged.
      this.defaultStrategyInfo = this.defaultStrategyInfo.copy();
      this.defaultStrategyInfo.setIpInfo(new IPInfo(ip, port));
    }
    else if (DownloadGlobalStrategy.FORCED_ALTERNATE.type == this.defaultStrategyInfo.type)
    {
      if ((this.strategyInfo != null) && (DownloadGlobalStrategy.FORCED_ALTERNATE.type == this.strategyInfo.type))
      {
        if ((this.headerStrategy != null) && (this.headerStrategy.supports(fileKey)))
        {
          int alternatePort = this.headerStrategy.alternatePort(fileKey, port);
          if ((alternatePort != port) && (com.qq.component.network.downloader.common.DownloadUtils.isValidPort(alternatePort))) {
            port = alternatePort;
          } else {
            Logger.info("downloader", "downloader strategy: Pass! port:" + port + " newport:" + alternatePort + " threadId:" + Thread.currentThread().getId());

            return false;
          }
        } else {
          Logger.info("downloader", "downloader strategy: Pass! Not support !80. threadId:" + Thread.currentThread().getId());

          return false;
        }

      }

      // Resolver path: the IP comes from IpResolver for the file key instead of from the plan.
      String ip = IpResolver.getInstance().resolve(fileKey);

      // A null IP, or one equal to the domain or direct IP, clears the resolved slot and skips the
      // attempt.
      if ((ip == null) || (ip.equals(this.proxyStrategy.getDomainIp())) || (ip.equals(this.proxyStrategy.getDirectIp())))
      {
        this.proxyStrategy.setResolvedIp(null);
        Logger.info("downloader", "downloader strategy: Pass! Domain IP 重复. threadId:" + Thread.currentThread().getId());

        return false;
      }

      this.proxyStrategy.setResolvedIp(ip);

      this.defaultStrategyInfo = this.defaultStrategyInfo.copy();
      this.defaultStrategyInfo.setIpInfo(new IPInfo(ip, port));
    }
    else
    {
      // Only DEFAULT_STRATEGY gets the same-type alternate-port check. Any type not named in these
      // branches falls through to the direct IP code below without it.
      if (DownloadGlobalStrategy.DEFAULT_STRATEGY.type == this.defaultStrategyInfo.type)
      {
        if ((this.strategyInfo != null) && (DownloadGlobalStrategy.DEFAULT_STRATEGY.type == this.strategyInfo.type))
        {
          if ((this.headerStrategy != null) && (this.headerStrategy.supports(fileKey)))
          {
            int alternatePort = this.headerStrategy.alternatePort(fileKey, port);
            if ((alternatePort != port) && (com.qq.component.network.downloader.common.DownloadUtils.isValidPort(alternatePort))) {
              port = alternatePort;
            } else {
              Logger.info("downloader", "downloader strategy: Pass! port:" + port + " newport:" + alternatePort + " threadId:" + Thread.currentThread().getId());

              return false;
            }
          } else {
            Logger.info("downloader", "downloader strategy: Pass! Not support !80. threadId:" + Thread.currentThread().getId());

            return false;
          }

        }

      }
      else if ((DownloadGlobalStrategy.FIRST_ALTERNATE.type == this.defaultStrategyInfo.type) || (DownloadGlobalStrategy.SECOND_ALTERNATE.type == this.defaultStrategyInfo.type)) {
        // Proxy path. SECOND_ALTERNATE asks NetUtils for the APN proxy and FIRST_ALTERNATE for the
        // other kind. No IPInfo is set here, so the request keeps the URL host.
        ProxyInfo proxy = NetUtils.getProxy(this.context, DownloadGlobalStrategy.SECOND_ALTERNATE.type == this.defaultStrategyInfo.type);

        if (proxy != null)
        {
          if (proxy.equals(this.lastProxy)) {
            Logger.info("downloader", "downloader strategy: proxy 重复. Pass! threadId:" + Thread.currentThread().getId());

            return false;
          }

          this.lastProxy = proxy;
        } else {
          Logger.info("downloader", "downloader strategy: proxy is null. Pass! threadId:" + Thread.currentThread().getId());

          return false;
        }

        // Returns straight away, so the proxy path skips the direct IP handling below.
        return true;
      }

      // Direct IP path. It works like the domain IP path, but with this.strategy and the plan's
      // direct IP slot.
      String ip = this.proxyStrategy.getDirectIp();

      if ((this.strategy != null) && (!this.strategy.isAvailable(fileKey, ip)))
      {
        this.proxyStrategy.setDirectIp(null);

        ip = this.strategy.pickIp(fileKey);
        if (TextUtils.isEmpty(ip))
        {
          Logger.info("downloader", "downloader strategy: direct ip is null. Pass! threadId:" + Thread.currentThread().getId());

          return false;
        }

        this.proxyStrategy.setDirectIp(ip);
      }

      // Same distinctness rule as above: the direct IP must differ from both the domain and the
      // resolved IP.
      if ((ip == null) || 
        (ip.equals(this.proxyStrategy.getDomainIp())) || 
        (ip.equals(this.proxyStrategy.getResolvedIp())))
      {
        Logger.info("downloader", "downloader strategy: Pass! Domain IP 重复. threadId:" + Thread.currentThread().getId());

        return false;
      }

      this.defaultStrategyInfo = this.defaultStrategyInfo.copy();
      this.defaultStrategyInfo.setIpInfo(new IPInfo(ip, port));
    }

    return true;
  }

  /**
   * Each pass of the loop is one attempt. A skipped strategy sends nothing but still consumes a
   * retry through canRetry. Success, a lost network, canRetry refusing, and cancellation all end
   * the loop, and each of these records the result.
   */
  public void doDownload(JobControl jobControl, DownloadResult result)
  {
    // Computed once, so every attempt's session carries the same id.
    int sessionId = DownloadUtils.combineHash(getUrl(), result);
    long ipResolveTime = 0L;
    // Counts only attempts actually sent, unlike getRetryCount, and is stored as session.retry.
    int sentCount = 0;

    while (!jobControl.isCancelled())
    {
      // Checked before every attempt. Without a network, the result is recorded with no session
      // and the download ends with no further retries.
      if (!NetUtils.isNetAvailable(this.context))
      {
        result.getStatus().setReason(6);
        recordResult(jobControl, result, null);
        return;
      }

      long attemptStart = SystemClock.uptimeMillis();

      DownloadSession session = new DownloadSession();
      session.id = sessionId;
      session.url = getUrl();
      session.fileKey = getFileKey();
      session.startTime = System.currentTimeMillis();

      this.httpGet = null;
      HttpResponse response = null;
      HttpContext httpContext = null;
      int statusCode = 0;
      Throwable error = null;
      // Cleared here so the log shows only this attempt's receive data.
      this.recvDataLog = "";
      // Start point for ipResolveTime. That span covers strategy selection and request building,
      // up to just before execute.
      long strategyStart = System.currentTimeMillis();

      // The retry count picks the plan entry, so each retry moves to the next strategy.
      if (selectStrategy(getRetryCount()))
      {
        boolean succeeded = false;
        try {
          // Params come from a per-thread buffer and are overwritten field by field on each
          // attempt.
          RequestParams requestParams = (RequestParams)this.threadBuffer.get();
          requestParams.allowProxy = this.allowProxy;
          requestParams.apnProxy = this.apnProxy;
          requestParams.proxy = (this.listener != null ? this.listener.getProxy() : null);
          session.retry = sentCount;
          session.sessionTag = this.sessionTag;
          this.ipUrl = resolveCachedUrl(getUrl());
          // The authority is rewritten only when the strategy carries an IPInfo with a non-empty
          // host. The proxy branches in selectStrategy set none.
          if ((this.defaultStrategyInfo != null) && (this.defaultStrategyInfo.getIpInfo() != null) && (!TextUtils.isEmpty(this.defaultStrategyInfo.getIpInfo().host)))
          {
            String host = this.defaultStrategyInfo.getIpInfo().host;
            session.address = host;
            String domain = getFileKey();
            // A host with two or more colons, as an IPv6 literal has, is left out of the URL
            // rewrite.
            if (com.qq.component.network.downloader.common.DownloadUtils.countChar(host, ':') < 2)
            {
              int port;
              if (this.defaultPort > 0) {
                port = this.defaultPort;
                this.defaultStrategyInfo.getIpInfo().port = port;
              }
              else
              {
                port = this.defaultStrategyInfo.getIpInfo().port;
              }

              if (!com.qq.component.network.downloader.common.DownloadUtils.isValidPort(port)) {
                port = 80;
              }

              domain = host + ":" + port;

              // Only the first match of the authority is replaced, which leaves the path and query
              // as they are.
              if (this.domainRegex != null) {
                this.ipUrl = this.ipUrl.replaceFirst(this.domainRegex, domain);
              }

            }

            session.strategyName = this.defaultStrategyInfo.toString();

            Logger.debug("downloader", "downloader strategy run: " + session.strategyName + " domain:" + domain + " url:" + getUrl() + " threadId:" + Thread.currentThread().getId());
          }

          // The original URL and file key go in alongside ipUrl, so the request factory sees both
          // the logical and the rewritten target.
          this.httpGet = RequestFactory.createRequest(this.context, getUrl(), getFileKey(), this.ipUrl, this.sessionTag, requestParams);
          if (this.resumeStrategy != null) {
            this.resumeStrategy.onBeforeRequest(this.httpGet, getUrl(), getFileKey());
          }

          // Subclass hooks run after the resume strategy has adjusted the request and before it is
          // sent.
          onBeforeRequest(getUrl(), getFileKey(), this.httpGet);
          onAfterRequest(getUrl(), getFileKey(), this.httpGet);

          httpContext = RequestFactory.createContext();
          ipResolveTime = System.currentTimeMillis() - strategyStart;
          response = this.httpClient.execute(this.httpGet, httpContext);

          // A null response counts as a failure with reason 3 and no status code.
          if (response == null)
          {
            result.getStatus().setReason(3);
          } else {
            statusCode = response.getStatusLine().getStatusCode();

            result.getStatus().httpCode = statusCode;
            // Only 200 and 206 count as successes. Even then, success is marked only if
            // saveResponse reports the body as saved.
            if ((200 == statusCode) || (206 == statusCode))
            {
              if (saveResponse(response, result, jobControl, statusCode))
              {
                result.getStatus().markSuccess();
                succeeded = true;
              }
            } else {
              // Any other status fails the attempt and is reported to the resume strategy through
              // markResult.
              result.getStatus().setReason(3);

              if (this.resumeStrategy != null) {
                this.resumeStrategy.markResult(getUrl(), true);
              }
            }
          }

        }
        catch (Throwable t)
        {
          // Every throwable, errors included, is caught, so one attempt's failure leads to the
          // retry check rather than escaping the loop.
          Logger.error("downloader", "", t);
          error = t;
          result.getStatus().setReason(t);
        }
        finally
        {
          // Runs whether the attempt succeeded, failed or threw, so the count, the log, the
          // reports and the cleanup always happen for a sent request.
          sentCount++;
          result.getProcess().setTime(attemptStart, SystemClock.uptimeMillis());
          DnsInfo dnsInfo = CommonModule.getInstance(this.context).getDnsInfo();

          String remoteAddress = DownloadUtils.resolveContextTag(httpContext, true);
          String localAddress = DownloadUtils.resolveContextTag(httpContext, false);

          // The resume strategy sees the response only when the attempt failed.
          if ((!result.getStatus().isSuccess()) && 
            (this.resumeStrategy != null)) {
            this.resumeStrategy.onAfterResponse(getUrl(), result.getFilePath(), response);
          }

          // When cancelled, logging, IP feedback and session filling are skipped. The result is
          // still recorded below.
          if (!jobControl.isCancelled())
          {
            this.recvDataLog += "--[" + result.getContent().downloadedSize + "," + this.elapsedTime + "]";

            if (!result.getStatus().isSuccess()) {
              Logger.error("downloader", "Downloader, fail to download:" + getUrl() + ", dns=" + dnsInfo + ", remoteAddress=" + remoteAddress + ", localAddress=" + localAddress + ", thread=" + Thread.currentThread().getId() + ", apn=" + NetworkManager.getApn() + ", allowProxy=" + this.allowProxy + ", apnProxy=" + this.apnProxy + ", useProxy=" + (this.allowProxy ? NetUtils.getProxy(this.context, this.apnProxy) : null) + ", netAvailable=" + NetUtils.isNetAvailable(this.context) + ", contentType=" + result.getContent().contentType + ", duration=" + result.getProcess().duration + ", totalDuration=" + (SystemClock.uptimeMillis() - this.startUptime) + ", size=(" + result.getContent().contentLength + "," + result.getContent().downloadedSize + ")" + ", realsize=" + result.getContent().realSize + ", retry=(" + getRetryCount() + "," + getMaxRetries() + ")" + ", reason=" + result.getStatus().getReason() + ", httpStatus=" + statusCode + " ipUrl:" + this.ipUrl + ", strategyId=" + (this.defaultStrategyInfo != null ? Integer.valueOf(this.defaultStrategyInfo.type) : Integer.valueOf(0)) + ", clientip=" + result.getContent().clientIp + ", getIP:(" + ipResolveTime + ")" + ", connect:(" + this.connectTime + "," + this.connectCount + ")" + ", exeReqest:(" + this.execRequestTime + "," + this.execCount + ")" + ", sendReq:(" + this.sendRequestTime + ")" + ", recvRsp:(" + this.recvResponseTime + ")" + ", recvData:(" + this.recvDataLog + ")" + ", Concurrent:(" + getMaxConnections() + ")" + ", mobileProxy=" + ((this.listener != null) ? this.listener.getProxy() : null), error);
            }
            else
            {
              Logger.info("downloader", "Downloader, succeed to download:" + getUrl() + ", dns=" + dnsInfo + ", remoteAddress=" + remoteAddress + ", localAddress=" + localAddress + ", thread=" + Thread.currentThread().getId() + ", apn=" + NetworkManager.getApn() + ", allowProxy=" + this.allowProxy + ", apnProxy=" + this.apnProxy + ", useProxy=" + (this.allowProxy ? NetUtils.getProxy(this.context, this.apnProxy) : null) + ", duration=" + result.getProcess().duration + ", totalDuration=" + (SystemClock.uptimeMillis() - this.startUptime) + ", size=(" + result.getContent().contentLength + "," + result.getContent().downloadedSize + ")" + ", realsize=" + result.getContent().realSize + ", retry=(" + getRetryCount() + "," + getMaxRetries() + ")" + ", httpStatus=" + statusCode + ", contentType=" + result.getContent().contentType + " ipUrl:" + this.ipUrl + ", strategyId=" + (this.defaultStrategyInfo != null ? Integer.valueOf(this.defaultStrategyInfo.type) : Integer.valueOf(0)) + ", clientip=" + result.getContent().clientIp + ", getIP:(" + ipResolveTime + ")" + ", connect:(" + this.connectTime + "," + this.connectCount + ")" + ", exeReqest:(" + this.execRequestTime + "," + this.execCount + ")" + ", sendReq:(" + this.sendRequestTime + ")" + ", recvRsp:(" + this.recvResponseTime + ")" + ", recvData:(" + this.recvDataLog + ")" + ", Concurrent:(" + getMaxConnections() + ")" + ", mobileProxy=" + ((this.listener != null) ? this.listener.getProxy() : null));
            }

            // IP feedback goes only to the strategy that produced the IP, keyed by the host in
            // ipUrl. Errors while reporting are only logged.
            if ((DownloadGlobalStrategy.FORCED_STRATEGY.type == this.defaultStrategyInfo.type) && (this.fallbackStrategy != null)) {
              try {
                this.fallbackStrategy.reportResult(getFileKey(), com.qq.component.network.downloader.common.DownloadUtils.getHost(this.ipUrl), result.getStatus().isSuccess());
              } catch (Exception e) {
                Logger.info("downloader", "", e);
              }

            }

            if ((DownloadGlobalStrategy.DEFAULT_STRATEGY.type == this.defaultStrategyInfo.type) && (this.strategy != null)) {
              try {
                this.strategy.reportResult(getFileKey(), com.qq.component.network.downloader.common.DownloadUtils.getHost(this.ipUrl), result.getStatus().isSuccess());
              } catch (Exception e) {
                Logger.info("downloader", "", e);
              }
            }

            session.endTime = System.currentTimeMillis();
            session.alias = getContentLength();
            session.response = response;
            session.statusCode = statusCode;
            session.error = error;
            session.dnsInfo = (dnsInfo == null ? null : dnsInfo.toString());

            // The connected address from the HTTP context replaces the strategy host when present,
            // so the session shows where the socket went.
            String connectedAddress = DownloadUtils.resolveContextId(httpContext, true);
            if (!TextUtils.isEmpty(connectedAddress)) {
              session.address = connectedAddress;
            }
            session.localAddress = localAddress;
            session.clientIp = result.getContent().clientIp;
            // Example: startUptime 1000, now 5000, attempt duration 1500 give totalDuration 4000
            // and networkTime 2500.
            session.totalDuration = (SystemClock.uptimeMillis() - this.startUptime);
            session.networkTime = (SystemClock.uptimeMillis() - this.startUptime - result.getProcess().duration);
            session.ipResolveTime = ipResolveTime;
            session.connectTime = this.connectTime;
            session.recvTime = this.recvResponseTime;
            session.elapsedTime = this.elapsedTime;
            session.cached = 0L;
            session.concurrency = getMaxConnections();
            result.setSession(session);
          }
          // The timings are reset for the next attempt once logged and stored.
          this.connectTime = 0L;
          // The reset must follow the logging and session filling above, which read these values.
          this.connectCount = 0;
          this.execRequestTime = 0L;
          this.execCount = 0;
          this.sendRequestTime = 0L;
          this.recvResponseTime = 0L;

          // Recorded after every sent attempt, failed ones included. Further calls later overwrite
          // with a newer state.
          recordResult(jobControl, result, session);
          // Aborting releases the connection whatever the outcome, then expired pooled connections
          // are dropped.
          if (this.httpGet != null) {
            this.httpGet.abort();
            this.httpGet = null;
          }
          cleanExpiredConnections();
        }

        // Returns only after the finally block has recorded the successful attempt.
        if (succeeded) {
          return;
        }
      }

      // Reached after a failure or a skipped strategy. When no retries remain, the last recorded
      // result stands.
      if (!canRetry()) {
        return;
      }
    }

    // Reached only when the loop ends through cancellation.
    recordResult(jobControl, result, null);
  }
}
