package com.gartavia.common;

/** An active area effect ticked by the owning boss brain. */
public interface BossHazard {
    /** @return false to remove the hazard from the brain's queue */
    boolean tick(BossBrain<?> brain);
}
