/*
 * Byte count and the time span [minTime, maxTime] of one transfer.
 */
package com.qq.component.network.module.quality;

class Sample {
	long bytes;

	long maxTime;

	long minTime;
}
