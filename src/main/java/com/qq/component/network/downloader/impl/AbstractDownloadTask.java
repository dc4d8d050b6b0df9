/*
 * Runs one HTTP download as a thread-pool job. run returns a cached file when the listener has
 * one; otherwise it registers for network changes and hands off to a subclass's doDownload.
 * Subclasses call onBeforeRequest and onAfterRequest around requests, and call saveResponse to
 * check headers, pick a temp or final file and stream the body to it with progress callbacks.
 * recordResult queues per-request entries, which run replays through the cache entry store once
 * the download ends, filtered by whether the network changed meanwhile. The outcome then updates
 * the global best-strategy record and, on success, the shared speed estimate; configure must come
 * first because saveResponse uses storage directly.
 */
package com.qq.component.network.downloader.impl;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.qq.component.network.NetworkChangeListener;
import com.qq.component.network.NetworkManager;
import com.qq.component.network.base.Buffer;
import com.qq.component.network.base.BufferPool;
import com.qq.component.network.base.NetUtils;
import com.qq.component.network.base.Preconditions;
import com.qq.component.network.base.http.PooledConnectionManager;
import com.qq.component.network.threadpool.Job;
import com.qq.component.network.threadpool.JobControl;
import com.qq.component.network.threadpool.Priority;
import com.qq.component.network.downloader.DownloadResult;
import com.qq.component.network.downloader.DownloadSession;
import com.qq.component.network.downloader.ProgressListener;
import com.qq.component.network.downloader.handler.DownloadCallback;
import com.qq.component.network.downloader.handler.DownloadState;
import com.qq.component.network.downloader.strategy.DownloadGlobalStrategy;
import com.qq.component.network.downloader.strategy.DownloadStrategyPlan;
import com.qq.component.network.downloader.strategy.IPConfigStrategy;
import com.qq.component.network.downloader.strategy.NetworkCallback;
import com.qq.component.network.downloader.strategy.PortConfigStrategy;
import com.qq.component.network.module.log.Logger;
import com.qq.component.network.module.quality.SpeedEstimator;
import com.qq.component.network.module.storage.file.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;

public abstract class AbstractDownloadTask implements Job, NetworkChangeListener {

	/**
	 * Shared by every task; saveResponse borrows one buffer per response and returns it in its
	 * finally block.
	 */
	private static final BufferPool bufferPool = new BufferPool(4, 8192);

	/**
	 * Read chunk size: saveResponse writes to disk only when this many bytes have built up or the
	 * stream ends. It equals the 8192 given to the pool above.
	 */
	private static final int BUFFER_SIZE = 1024 * 8;

	/**
	 * Per-thread RequestParams holder; each thread gets its own instance on first get.
	 */
	protected static final ThreadLocal threadBuffer = new ThreadLocalBufferHolder();

	/**
	 * Time of the last expired-connection sweep, shared by all tasks so a sweep runs at most about
	 * every 30 seconds across the process.
	 */
	private static volatile long lastCleanupTime = System.currentTimeMillis();

	private static final Object cleanupLock = new Object();

	/**
	 * Changed only under the class lock in incrementActiveCount and decrementActiveCount; volatile
	 * so getActiveTaskCount sees recent values without locking.
	 */
	private static volatile int activeTaskCount = 0;

	protected final Context context;

	private final String url;

	/**
	 * Identifier passed to progress callbacks: the history id when non-empty, otherwise the URL.
	 */
	private final String alias;

	/**
	 * Set lazily to the URL's host by ensureFileKey or getFileKey and passed to strategy and
	 * resume lookups; distinct from the file name that generateFileKey returns.
	 */
	private String fileKey;

	protected HttpClient httpClient;

	private Priority connectionType;

	/**
	 * Total attempts allowed, kept at 1 or more by setMaxRetries; see canRetry.
	 */
	protected int maxRetries = 1;

	protected int retryCount = 0;
	
	/**
	 * Entity length of the latest response; saveResponse treats zero or negative as unknown.
	 */
	protected long contentLength;

	protected HttpGet httpGet = null;

	protected long elapsedTime = 0;

	private Map extraHeaders;

	protected IPConfigStrategy strategy;

	protected PortConfigStrategy headerStrategy;

	protected IPConfigStrategy fallbackStrategy;

	protected DownloadListener listener;

	private DownloadCallback resultRecorder;

	private FileStorage storage;

	private ProgressListener statsReporter;

	protected long expectedSize = -1;
	
	protected DownloadStrategyPlan proxyStrategy = null;

	protected DownloadGlobalStrategy.StrategyInfo strategyInfo = null;
	
	protected DownloadGlobalStrategy.StrategyInfo defaultStrategyInfo = null;
	
	/**
	 * Cleared on a network change or when the network is found down after the download; decides
	 * which queued entries notifyCacheEntries forwards.
	 */
	private boolean useCache = true;

	/**
	 * DownloadState entries queued by recordResult and replayed by notifyCacheEntries at the end
	 * of run.
	 */
	private List cacheEntries = new ArrayList();

	private DownloadCallback cacheEntryStore;
	
	protected NetworkCallback resumeStrategy;

	public AbstractDownloadTask(Context context, HttpClient httpClient, String url, String historyId,
			boolean highPriority) {
		// URLs that fail isValidUrl are rejected before any field is set; highPriority maps to
		// Priority.HIGH, otherwise NORMAL.
		Preconditions.checkArgument(com.qq.component.network.downloader.common.DownloadUtils.isValidUrl(url));
		this.context = context;
		this.url = url;
		this.alias = TextUtils.isEmpty(historyId) ? url : historyId;
		this.httpClient = httpClient;
		setConnectionType(highPriority ? Priority.HIGH : Priority.NORMAL);
	}

	public static int getActiveTaskCount() {
		return activeTaskCount;
	}

	private String resolveFilePath(String fileName, boolean doNotCreate) {
		return storage.resolveFilePath(fileName, doNotCreate);
	}

	private void setConnectionType(Priority connectionType) {
		this.connectionType = connectionType;
	}

	/**
	 * While useCache holds and the job is not cancelled, every queued entry goes to
	 * onConfigChanged; otherwise only entries whose flag is 0 do. Nothing happens without a cache
	 * entry store.
	 */
	private void notifyCacheEntries(JobControl jobControl) {
		if (cacheEntryStore != null) {
			DownloadState cacheEntry = null;
			Iterator iterator = cacheEntries.iterator();
			while (iterator.hasNext()) {
				cacheEntry = (DownloadState) iterator.next();
				if (useCache && !jobControl.isCancelled()) {
					if (cacheEntryStore != null) {
						cacheEntryStore.onConfigChanged(cacheEntry);
					}
				} else if (cacheEntry.flag == 0) {
					if (cacheEntryStore != null) {
						cacheEntryStore.onConfigChanged(cacheEntry);
					}
				}
			}
		}
	}

	private void notifyProgress(String id, long contentLength, float progress) {
		if (listener != null) {
			listener.onProgress(id, contentLength, progress);
		}
	}

	/**
	 * Lets the listener veto a response; with no listener every response is accepted.
	 */
	private boolean checkResponse(DownloadResult result, HttpResponse httpResponse) {
		return listener != null ? listener.onResponse(result, httpResponse) : true;
	}

	/**
	 * Clears and recreates the file at path and records its name with storage. When reqSize is
	 * positive, the volume's free space must be strictly above reqSize. An empty path or any
	 * IOException gives false.
	 */
	private boolean prepareTargetFile(String path, long reqSize) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		try {
			File destFile = new File(path);
			if (DownloadUtils.prepareFileForWrite(destFile, true)) {
				storage.recordFile(destFile.getName());
				// 计算所需存储空间
				if (reqSize > 0) {
					// Climbs to the nearest existing ancestor so StatFs gets a real path.
					while (!destFile.exists()) {
						destFile = destFile.getParentFile();
					}
					StatFs stat = new StatFs(destFile.getAbsolutePath());
					// Cast to long before multiplying so the product cannot overflow int: 1,000
					// blocks of 4,096 bytes give 4,096,000, so a reqSize of 5,000,000 fails.
					long available = (long) stat.getAvailableBlocks() * stat.getBlockSize();
					// 空间足够
					if (available > reqSize) {
						return true;
					}
					return false;
				}
				return true;
			}			
		} catch (IOException e) {

		}
		return false;
	}

	private String resolveTempPath(String fileName) {
		return storage.resolveTempPath(fileName);
	}

	/**
	 * Picks the on-disk file name: the listener's target path if non-empty, otherwise the URL's
	 * hashCode as text (possibly negative, such as "-12345"), or a random UUID for an empty URL.
	 * The fileKey field is not changed.
	 */
	private String generateFileKey() {
		String fileKey = null;
		if (listener != null) {
			fileKey = listener.getTargetPath(url);
		}
		if (TextUtils.isEmpty(fileKey)) {
			if (TextUtils.isEmpty(url)) {
				fileKey = UUID.randomUUID().toString();
			} else {
				fileKey = String.valueOf(url.hashCode());
			}
		}
		return fileKey;
	}

	protected long getContentLength() {
		return contentLength;
	}

	public Priority getConnectionType() {
		return connectionType;
	}

	/**
	 * Download failures never escape: Throwables are logged and the result comes back with
	 * whatever status doDownload left. A cancelled job only records the result, and a listener
	 * cache hit marks the result as from cache and skips the network.
	 */
	@Override
	public final DownloadResult run(JobControl jobControl) {
		String path = null;
		DownloadResult result = new DownloadResult(url);
		if (jobControl.isCancelled()) {
			recordResult(jobControl, result, null);
		} else {
			if (listener != null) {
				path = listener.getCachedEntry(url);
			}
			if (!TextUtils.isEmpty(path)) {
				Logger.info("downloader","find cache entry:" + path + " url:" + url);
				result.setFilePath(path);
				result.getStatus().markFromCache();
			} else {
				jobControl.acquire(2);
				// Cleared right after the normal decrement, so the finally block decrements only
				// when the try did not get that far.
				boolean active = true;
				try {
					// The host-based key must exist before doDownload and the strategy update
					// below use it.
					ensureFileKey();
					// Registering lets onNetworkChanged clear useCache if connectivity changes
					// mid-download.
					NetworkManager.register(this);
					doDownload(jobControl, result);
					// Checked after doDownload, so a download that ended with no network gets
					// error code 6 and its queued entries are filtered as after a network change.
					if (!NetUtils.isNetworkAvailable(context)) {
						useCache = false;
						result.getStatus().setErrorCode(6);
					}
					notifyCacheEntries(jobControl);
					decrementActiveCount();
					active = false;
					// A success credits defaultStrategyInfo; a failure is charged to the proxy
					// plan's strategy, and nothing is recorded when that plan or its strategy is
					// null.
					if (result.getStatus().isSuccess()) {
						DownloadGlobalStrategy.getInstance(context).updateBestStrategy(
								context, url, fileKey, defaultStrategyInfo, result.getStatus().isSuccess());
					} else if (proxyStrategy != null && proxyStrategy.getStrategy() != null) {
						DownloadGlobalStrategy.getInstance(context).updateBestStrategy(
								context, url, fileKey, proxyStrategy.getStrategy(), result.getStatus().isSuccess());
					}
					if (result.getStatus().isSuccess()) {
						// 添加系统网络的下载结果到全网速度计算
						long size = result.getContent().bytesReceived;
						long start = result.getProcess().startTime;
						long end = result.getProcess().endTime;
						SpeedEstimator.getInstance().addSample(size, start, end);
					}
				} catch (Throwable t) {
					Logger.error("downloader", "exception when execute DownloadTask. ", t);
				} finally {
					// Unregistering in finally keeps the network manager from holding this task
					// after it ends; a task that threw before its decrement is uncounted here.
					if (active) {
						decrementActiveCount();
					}
					NetworkManager.unregister(this);
				}
			}
		}
		return result;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the listener's redirect for url when it is non-empty, otherwise url unchanged.
	 */
	protected String resolveCachedUrl(String url) {
		String finalUrl = url;
		if (listener != null) {
			url = listener.getRedirectUrl(url);
			if (!TextUtils.isEmpty(url)) {
				finalUrl = url;
			}
		}
		return finalUrl;
	}

	protected void ensureFileKey() {
		if (fileKey == null) {
			fileKey = com.qq.component.network.downloader.common.DownloadUtils.getHost(url);
		}
	}

	/**
	 * Values below 1, including 0 and negatives, are raised to 1 so one attempt is always allowed.
	 */
	public void setMaxRetries(int maxRetries) {
		if (maxRetries < 1) {
			maxRetries = 1;
		}
		this.maxRetries = maxRetries;
	}

	public abstract void doDownload(JobControl control, DownloadResult result);

	/**
	 * On cancellation, status is forced to 4 before the recorder sees it, but only when a recorder
	 * is set. Results that are not cancelled queue a DownloadState for notifyCacheEntries when a
	 * cache entry store exists; cancelled ones queue nothing.
	 */
	protected void recordResult(JobControl jobControl, DownloadResult result, DownloadSession session) {
		if (resultRecorder != null) {
			if (jobControl.isCancelled()) {
				result.getStatus().status = 4;
			}
			resultRecorder.onComplete(result, session);
		}
		if (!(jobControl.isCancelled() || cacheEntryStore == null)) {
			DownloadState download = cacheEntryStore.beginRequest(result, session);
			cacheEntries.add(download);
		}
	}

	/**
	 * Must be called before run so that saveResponse has storage; for the listener, recorders,
	 * resumeStrategy and statsReporter, null makes the methods here skip that collaborator.
	 */
	public void configure(DownloadListener downloadListener, IPConfigStrategy strategy,
			IPConfigStrategy fallbackStrategy, PortConfigStrategy portConfigStrategy,
			NetworkCallback configurable, DownloadCallback cacheEntryStore,
			DownloadCallback resultConfigurable, ProgressListener progressListener,
			FileStorage storage) {
		this.listener = downloadListener;
		this.resumeStrategy = configurable;
		this.cacheEntryStore = cacheEntryStore;
		this.resultRecorder = resultConfigurable;
		this.storage = storage;
		this.statsReporter = progressListener;
		this.strategy = strategy;
		this.fallbackStrategy = fallbackStrategy;
		this.headerStrategy = portConfigStrategy;

	}

	@Override
	public void onNetworkChanged(String reason, String value) {
		useCache = false;
	}

	/**
	 * Extra headers are added only when a listener exists, and entries with an empty key or value
	 * are skipped; the listener then sees the request.
	 */
	protected void onBeforeRequest(String hostname, String httpHost, HttpRequest request) {
		if (listener != null) {
			if (extraHeaders != null && request != null) {
				for (Map.Entry entry : (Set<Map.Entry<String, String>>) extraHeaders.entrySet()) {
					String strKey = (String) entry.getKey();
					String strValue = (String) entry.getValue();
					if (!(TextUtils.isEmpty(strKey) || TextUtils.isEmpty(strValue))) {
						request.addHeader(strKey, strValue);
					}
				}
			}
			listener.onRequest(hostname, httpHost, request);
		}
	}

	public void setExtraHeaders(Map extraHeaders) {
		this.extraHeaders = extraHeaders;
	}

	/**
	 * Counts this attempt, then compares: with maxRetries 3, successive calls return true, true,
	 * false; with the default of 1, the first call already returns false.
	 */
	protected boolean canRetry() {
		return ++retryCount < maxRetries;
	}

	/**
	 * Copies the length, type and encoding, the first Client-Ip header (name matched
	 * case-insensitively) and Size into the result, then looks for no-cache. Returns false on
	 * cancellation between steps (no error code), on a listener veto (error code 5), or when
	 * resumeStrategy rejects the response after setEnabled(url, true).
	 */
	protected boolean handleResponseHeaders(HttpResponse response, DownloadResult downloadResult, JobControl control) {
		HeaderIterator iterator;
		Header header;

		// savecontent信息
		HttpEntity entity = response.getEntity();
		contentLength = entity.getContentLength();
		downloadResult.getContent().contentLength = contentLength;

		Header contentType = entity.getContentType();
		if (contentType != null) {
			downloadResult.getContent().contentType = contentType.getValue();
		}

		Header contentEncoding = entity.getContentEncoding();
		if (contentEncoding != null) {
			downloadResult.getContent().contentEncoding = contentEncoding.getValue();
		}

		// 获取header中的client ip
		Header[] allHeaders = response.getAllHeaders();
		if (allHeaders != null) {
			for (int i = 0, len = allHeaders.length; i < len; i++) {
				if ("Client-Ip".equalsIgnoreCase(allHeaders[i].getName())) {
					downloadResult.getContent().clientIp = allHeaders[i].getValue();
					break;
				}
			}
		}

		if ((header = response.getFirstHeader("Size")) != null) {
			try {
				// Parsed as an int; a parse failure is ignored, leaving expectedSize and
				// headerSize as they were.
				expectedSize = Integer.parseInt(header.getValue());
				downloadResult.getContent().headerSize = expectedSize;
			} catch (Throwable e) {

			}
		} else {
			expectedSize = -1;
			downloadResult.getContent().headerSize = expectedSize;
		}

		if (control.isCancelled()) {
			return false;
		}
		iterator = response.headerIterator("Cache-Control");
		// Stops at the first Cache-Control header whose whole value is no-cache; a combined value
		// such as "no-cache, no-store" does not match.
		while (null != iterator && iterator.hasNext()) {
			header = iterator.nextHeader();
			if (null != header && "no-cache".equalsIgnoreCase(header.getValue())) {
				downloadResult.getContent().noCache = true;
				break;
			}
		}

		if (control.isCancelled()) {
			return false;
		}

		if (!checkResponse(downloadResult, (HttpResponse) response)) {
			downloadResult.getStatus().setErrorCode(5);
			return false;
		}
		
		if (resumeStrategy != null && !resumeStrategy.shouldRetry(url, fileKey, response)) {
			Logger.warn("downloader", "download 断线续传 response not valid.");
			resumeStrategy.setEnabled(url, true);
			return false;
		}
		
		return true;
	}

	/**
	 * Returns false without reading the body when the header checks fail, when a 206 arrives with
	 * no cached partial path, or when no target file can be prepared.
	 */
	protected boolean saveResponse(HttpResponse httpResponse, DownloadResult downloadResult, JobControl jobControl,
			int statusCode) throws IOException {
		long startTime = 0;
		if (handleResponseHeaders(httpResponse, downloadResult, jobControl) == false) {
			return false;
		}
		startTime = System.currentTimeMillis();

		// 断线续传
		boolean append = false;
		// A 206 appends to the partial file whose path resumeStrategy has cached; any other status
		// writes a fresh file.
		if (statusCode == 206) {
			// 断线续传成功
			if (resumeStrategy == null || TextUtils.isEmpty(resumeStrategy.getCachedValue(url))) {
				Logger.warn("downloader", "download response 206 but tmp file not exist.");
				return false;
			}
			String tmpPath = resumeStrategy.getCachedValue(url);
			downloadResult.setFilePath(tmpPath);
			append = true;
		} else {
			// 断线续传禁用
			if (resumeStrategy != null && !TextUtils.isEmpty(resumeStrategy.getCachedValue(url))
					&& statusCode == 200) {
				resumeStrategy.setEnabled(url, true);
			}

			String fileName = generateFileKey();
			String firstPath = resolveTempPath(fileName);
			String secondPath = resolveFilePath(fileName, false);
			// The temp path is tried first, and the second path only when it differs; failing both
			// sets error code 2.
			if (prepareTargetFile(firstPath, contentLength)) {
				downloadResult.setFilePath(firstPath);
			} else if (TextUtils.equals(firstPath, secondPath)
					|| !prepareTargetFile(secondPath, contentLength)) {
				downloadResult.getStatus().setErrorCode(2);
				return false;
			} else {
				downloadResult.setFilePath(secondPath);
			}
		}

		InputStream input = null;
		OutputStream output = null;
		Buffer wrap = bufferPool.obtain();
		long bytesRead = 0;
		long totalSize = contentLength;
		long readTimeMs = System.currentTimeMillis();

		try {
			File file = new File(downloadResult.getFilePath());
			// Called without deletion so the partial file for a 206 keeps its bytes.
			DownloadUtils.prepareFileForWrite(file, false);
			if (jobControl.isCancelled()) {
				return false;
			}

			input = httpResponse.getEntity().getContent();
			output = new FileOutputStream(file, append);
			
			// Bytes already on disk count toward progress: with 1,000 existing, 4,000 expected and
			// 2,000 read, the fraction is 3,000 / 5,000 = 0.6.
			long exsitSize = file.length();
			int offset = 0;
			for (;;) {
				// Fills the buffer from offset and flushes only when it is full. Reads of 3,000
				// and 3,000 leave offset at 6,000; a third read of 2,192 fills all 8,192, which is
				// written, and offset resets to 0.
				int size = input.read(wrap.data, offset, BUFFER_SIZE - offset);
				// 读到末尾或者读取异常
				if (size <= 0) {
					break;
				}
				if (size + offset == BUFFER_SIZE) {
					output.write(wrap.data, 0, offset + size);
					offset = 0;
				} else {
					offset += size;
				}
				bytesRead += size;
				// 统计
				downloadResult.getContent().bytesReceived = bytesRead;
				
				if (totalSize > 0) {
					notifyProgress(alias, totalSize + exsitSize, (float) (bytesRead + exsitSize) / (totalSize + exsitSize));
				}
				readTimeMs = System.currentTimeMillis();
			}
			// Writes the partial last chunk left when the stream ended.
			if (offset > 0) {
				output.write(wrap.data, 0, offset);
			}
			elapsedTime = System.currentTimeMillis() - startTime;
			// With an unknown length the loop reported no fraction, so completion is reported once
			// as 1.0.
			if (totalSize <= 0) {
				notifyProgress(alias, totalSize + exsitSize, 1.0F);
			}
			downloadResult.getContent().bytesReceived = bytesRead;
			return true;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (output != null) {
				output.close();
			}
			bufferPool.release(wrap);
			// Runs in the finally block, so early returns also report the bytes of this response
			// and the milliseconds since the last read (or since setup if nothing was read).
			if (statsReporter != null) {
				statsReporter.onProgress(NetworkManager.getCurrentKey(), bytesRead, System.currentTimeMillis()
						- readTimeMs);
			}
		}
	}

	protected int getRetryCount() {
		return retryCount;
	}
	
	/**
	 * The same lazy host lookup as ensureFileKey, for callers outside run.
	 */
	public String getFileKey() {
		if (fileKey == null) {
			fileKey = com.qq.component.network.downloader.common.DownloadUtils.getHost(url);
		}
		return fileKey;
	}

	/**
	 * Increment and decrement both lock the class object, so all tasks share one counter.
	 */
	public void incrementActiveCount() {
		synchronized (AbstractDownloadTask.class) {
			++activeTaskCount;
		}
	}

	protected void onAfterRequest(String hostname, String httpHost, HttpRequest request) {
		if (listener != null) {
			listener.onPostRequest(hostname, httpHost, request);
		}
	}

	protected int getMaxRetries() {
		return maxRetries;
	}

	public String getAlias() {
		return alias;
	}

	public void decrementActiveCount() {
		synchronized (AbstractDownloadTask.class) {
			--activeTaskCount;
		}
	}

	/**
	 * Defaults to 1 when no listener is set.
	 */
	protected int getMaxConnections() {
		return listener != null ? listener.getMaxConnections() : 1;
	}

	/**
	 * Sweeps expired pooled connections at most once every 30,000 ms across all tasks. The check
	 * is repeated under cleanupLock so racing threads sweep only once. A negative gap, from the
	 * clock going back, also triggers a sweep. Only a PooledConnectionManager is swept, and the
	 * timestamp advances even if the sweep throws.
	 */
	protected void cleanExpiredConnections() {
		if (httpClient != null) {
			long diff = System.currentTimeMillis() - lastCleanupTime;
			if ((diff < 0 || diff >= 30000)) {
				synchronized (cleanupLock) {
					long elapsed = System.currentTimeMillis() - lastCleanupTime;
					if (elapsed < 0 || elapsed >= 30000) {
						ClientConnectionManager connectionManager = httpClient.getConnectionManager();
						if (connectionManager instanceof PooledConnectionManager) {
							PooledConnectionManager mgr = (PooledConnectionManager) connectionManager;
							try {
								mgr.closeExpiredConnections();
							} catch (Exception e) {
							} finally {
								lastCleanupTime = System.currentTimeMillis();
								Logger.debug("downloader", "download cleanExpireConnection.");
							}
						}
					}
				}
			}
		}
	}

}
