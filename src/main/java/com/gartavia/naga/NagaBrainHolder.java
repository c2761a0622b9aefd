package com.gartavia.naga;

/**
 * Lets code reach the NagaBrain that an entity exposes.
 */
public interface NagaBrainHolder {
	NagaBrain tbp$getBrain();
}
