/*
 * Holds the one SpeedEstimator, created when this class first loads.
 */
package com.qq.component.network.module.quality;

class SpeedHolder {
	static final SpeedEstimator instance = new SpeedEstimator();
}
