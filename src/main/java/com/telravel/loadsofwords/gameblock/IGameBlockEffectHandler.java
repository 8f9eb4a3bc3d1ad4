/*
 * Callback pair that lets code react when an effect starts or finishes.
 */
package com.telravel.loadsofwords.gameblock;

public interface IGameBlockEffectHandler {
	public void onEffectStart(AEffectBlock owner);
	public void onEffectFinish(AEffectBlock owner);
}
