package com.gartavia.yeti;

/** Gives access to the brain attached to an Alpha Yeti. */
public interface YetiBrainHolder {
    /**
     * Returns the brain that keeps this yeti's own skill state.
     */
    YetiBrain tbp$getBrain();
}
