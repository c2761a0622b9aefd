package com.gartavia.queen;

/**
 * Gives access to a Snow Queen's brain.
 */
public interface QueenBrainHolder {
    /**
     * The prefixed name keeps this method apart from other members of implementing classes.
     */
    QueenBrain tbp$getBrain();
}
