package com.gartavia.minoshroom;

/** Gives access to the brain attached to a Minoshroom. */
public interface MinoBrainHolder {
    /**
     * Implementations return the brain that drives this Minoshroom's skills and hazards.
     */
    MinoBrain tbp$getBrain();
}
