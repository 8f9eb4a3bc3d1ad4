package com.telravel.loadsofwords.gameblock;

/**
 * A blinking sprite for showing prompt position
 * in a puzzle.
 */
public class PromptBlock extends CharBlock {

	public PromptBlock(AGameBlock parent, float fontSize) {
		super(parent, '_', fontSize);
	}

	@Override
	public void updateSelf(long time) {
		super.updateSelf(time);
		// Shown while time modulo 1000 is under 500 and hidden otherwise, an even blink with
		// period 1000.
		if (time % 1000 < 500) {
			show();
		} else {
			hide();
		}
	}
}
