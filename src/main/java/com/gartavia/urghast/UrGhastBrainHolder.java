/*
 * Lets callers fetch the UrGhastBrain held by any implementing object.
 */
package com.gartavia.urghast;

public interface UrGhastBrainHolder {
	UrGhastBrain tbp$getBrain();
}
