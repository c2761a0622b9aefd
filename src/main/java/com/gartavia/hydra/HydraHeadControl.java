/*
 * Sets a hydra head's action duration and reads its head number.
 */
package com.gartavia.hydra;

public interface HydraHeadControl {
    void tbp$duration(int duration);
    int tbp$headNum();
}
