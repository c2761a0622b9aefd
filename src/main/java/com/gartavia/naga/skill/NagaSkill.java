package com.gartavia.naga.skill;

import com.gartavia.common.BossSkill;
import com.gartavia.naga.NagaBrain;

import twilightforest.entity.boss.Naga;

/** Base for every Naga skill. */
public abstract class NagaSkill extends BossSkill<Naga, NagaBrain> {
	protected final Naga naga;

	protected NagaSkill(NagaBrain brain) {
		super(brain);
		// Taken from the brain once and kept for the skill's lifetime.
		this.naga = brain.naga();
	}

	@Override
	public void start() {
		// Every subclass's start() calls this first, so a charge in progress never carries into a
		// skill.
		super.start();
		// Stop any charge in progress.
		naga.setCharging(false);
	}
}
