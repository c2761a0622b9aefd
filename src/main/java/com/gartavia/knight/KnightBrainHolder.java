/*
 * Exposes the brain attached to a Phantom; KnightBrain.of casts each Phantom to this interface.
 */
package com.gartavia.knight;

public interface KnightBrainHolder {
    KnightBrain tbp$getBrain();
}
