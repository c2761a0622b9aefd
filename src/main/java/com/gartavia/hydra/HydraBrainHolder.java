/*
 * Gives access to the HydraBrain attached to an implementing object.
 */
package com.gartavia.hydra;

public interface HydraBrainHolder {
    HydraBrain tbp$getBrain();
}
