/*
 * Orders Samples by minTime descending, so later-starting samples sort first. Equal start times
 * compare as 0.
 */
package com.qq.component.network.module.quality;

import java.util.Comparator;

class SampleComparator implements Comparator {
	public int compare(Object first, Object second) {
		return compareStartTime((Sample) first, (Sample) second);
	}

	public int compareStartTime(Sample first, Sample second) {
		if (first.minTime > second.minTime)
			return -1;
		if (first.minTime < second.minTime)
			return 1;
		return 0;
	}
}
