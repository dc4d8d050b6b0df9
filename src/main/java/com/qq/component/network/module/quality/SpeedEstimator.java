/*
 * Estimates transfer speed in KB/s from recent large transfers. addSample drops transfers under
 * 51200 bytes and keeps up to 100 samples sorted latest start first. On every third accepted
 * sample it recomputes the speed from the five latest. Time is taken as the merged span of those
 * samples minus the idle gaps between them, so overlapping transfers are not counted twice. Times
 * are treated as milliseconds.
 */
package com.qq.component.network.module.quality;

import com.qq.component.network.module.quality.collection.SortedBoundedList;

import java.util.Comparator;

public class SpeedEstimator {
	private static final Comparator sampleOrder = new SampleComparator();

	private int sampleCount;

	private float speed;

	private int tick = 0;

	/**
	 * Sorted by start time, latest first, and capped at 100. On overflow the earliest-starting
	 * sample is dropped from the tail.
	 */
	private final SortedBoundedList samples = new SortedBoundedList(100, sampleOrder, false);

	SpeedEstimator() {
	}

	private static int minInt(int first, int second) {
		if (first < second)
			return first;
		return second;
	}

	private static long minLong(long first, long second) {
		if (first < second)
			return first;
		return second;
	}

	// Length of the idle gap between the range [start, end] and the range [otherStart, otherEnd].
	private static long gapBetween(long start, long end, long otherStart, long otherEnd) {
		if (otherStart > end)
			return otherStart - end;
		if (start > otherEnd)
			return start - otherEnd;
		return 0L;
	}

	public static SpeedEstimator getInstance() {
		return SpeedHolder.instance;
	}

	// Speed in KB/s over the latest samples, not counting the gaps between them.
	private void computeSpeed(int limit) {
		long totalBytes = 0L;
		int count = this.samples.size();
		if (limit > 0)
			count = minInt(count, limit);
		if (count > 0) {
			Sample lastSample = (Sample) this.samples.get(count - 1);
			long gaps = 0L;
			long start = lastSample.minTime;
			long end = lastSample.maxTime;
			for (int i = count - 1; i >= 0; i--) {
				Sample sample = (Sample) this.samples.get(i);
				totalBytes += sample.bytes;
				long sampleStart = sample.minTime;
				long sampleEnd = sample.maxTime;
				// The loop walks from the earliest start forward. For example, A is [0,1000] and B
				// is [3000,4000], each 51200 bytes. B adds a gap of 2000, so the duration is 4000
				// - 0 - 2000 = 2000 ms. 100 KB over 2 s gives 50 KB/s.
				gaps += gapBetween(start, end, sampleStart, sampleEnd);
				start = minLong(start, sampleStart);
				end = maxLong(end, sampleEnd);
			}
			long duration = end - start - gaps;
			// A zero or negative duration leaves the previous speed untouched.
			if (duration <= 0L)
				return;
			this.speed = 0.0F;
			double kilobytes = totalBytes / 1024.0D;
			double seconds = duration / 1000.0D;
			if ((kilobytes > 0.0D) && (seconds > 0.0D))
				this.speed = ((float) (kilobytes / seconds));
		}
	}

	private boolean shouldSample() {
		if (this.tick++ >= 2) {
			this.tick = 0;
			return true;
		}
		return false;
	}

	private static long maxLong(long first, long second) {
		if (first > second)
			return first;
		return second;
	}

	public void addSample(long bytes, long time1, long time2) {
		// Transfers under 50 KB (51200 bytes) are ignored and do not advance the tick.
		if (bytes < 51200L)
			return;
		Sample sample = new Sample();
		sample.bytes = bytes;
		sample.minTime = minLong(time1, time2);
		sample.maxTime = maxLong(time1, time2);
		synchronized (this.samples) {
			this.samples.add(sample);
			this.sampleCount++;
			if (shouldSample())
				computeSpeed(5);
		}
	}
}
