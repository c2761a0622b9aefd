package com.gartavia.lich;

/**
 * Gives access to the {@link LichBrain} attached to a Lich.
 */
public interface LichBrainHolder {

    /**
     * Returns the LichBrain that drives this Lich's skills.
     */
    LichBrain tbp$getBrain();
}
