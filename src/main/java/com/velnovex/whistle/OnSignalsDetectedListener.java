/*
 * Single-method callback that implementers supply to receive whistle-detection events.
 */
package com.velnovex.whistle;

public interface OnSignalsDetectedListener {
	public void onWhistleDetected();
}
