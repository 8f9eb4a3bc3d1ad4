/*
 * Animates a block over time by moving its position, colour channels and size in straight lines
 * from their current values to set targets, and runs a plain countdown timer. Each start method
 * stores the start value, target, length and start time, turns the effect on and tells its
 * optional handler. Each update then computes elapsed time over length for every running effect
 * and writes the in-between value. Once that ratio passes 1 it writes the target, turns the effect
 * off and tells the handler it finished. After that, update hands over to the base block, which
 * updates the block itself and its children.
 */
package com.telravel.loadsofwords.gameblock;

import android.os.SystemClock;

public abstract class AEffectBlock extends AGameBlock {
	/**
	 * Every tween keeps the same five fields as this group: a target, a start time on the uptime
	 * clock, a length in milliseconds, the value when it started and an on flag.
	 */
	public float posEffectXTargetValue;
	protected long posEffectXStartTime;
	protected long posEffectXLength;
	protected float posEffectXInitialValue; 
	protected boolean isPosXEffectOn = false;
	
	public float posEffectYTargetValue;
	protected long posEffectYStartTime;
	protected long posEffectYLength;
	protected float posEffectYInitialValue; 
	protected boolean isPosYEffectOn = false;
	
	public float posEffectZTargetValue;
	protected long posEffectZStartTime;
	protected long posEffectZLength;
	protected float posEffectZInitialValue; 
	protected boolean isPosZEffectOn = false;
	
	/**
	 * The AffectingChildren flags of the colour and size groups decide whether each frame's new
	 * value is also pushed to the children.
	 */
	protected float colEffectRTargetValue;
	protected long colEffectRStartTime;
	protected long colEffectRLength;
	protected float colEffectRInitialValue; 
	protected boolean isColEffectROn = false;
	protected boolean isColEffectRAffectingChildren = false;
	
	protected float colEffectGTargetValue;
	protected long colEffectGStartTime;
	protected long colEffectGLength;
	protected float colEffectGInitialValue; 
	protected boolean isColEffectGOn = false;
	protected boolean isColEffectGAffectingChildren = false;
	
	protected float colEffectBTargetValue;
	protected long colEffectBStartTime;
	protected long colEffectBLength;
	protected float colEffectBInitialValue; 
	protected boolean isColEffectBOn = false;
	protected boolean isColEffectBAffectingChildren = false;
	
	protected float colEffectATargetValue;
	protected long colEffectAStartTime;
	protected long colEffectALength;
	protected float colEffectAInitialValue; 
	protected boolean isColEffectAOn = false;
	protected boolean isColEffectAAffectingChildren = false;
	
	/**
	 * The timer has no start value to blend from: its target is a delay in milliseconds counted
	 * from the start time.
	 */
	protected long timeEffectTargetValue;
	protected long timeEffectStartTime;
	protected boolean isTimeEffectOn = false;
	
	protected float dimEffectWidthTargetValue;
	protected long dimEffectWidthStartTime;
	protected long dimEffectWidthLength;
	protected float dimEffectWidthInitialValue; 
	protected boolean isDimEffectWidthOn = false;
	protected boolean isDimEffectWidthAffectingChildren;
	
	protected float dimEffectHeightTargetValue;
	protected long dimEffectHeightStartTime;
	protected long dimEffectHeightLength;
	protected float dimEffectHeightInitialValue; 
	protected boolean isDimEffectHeightOn = false;
	protected boolean isDimEffectHeightAffectingChildren;
	
	/**
	 * Handlers may be null, which means no callbacks. onEffectStart comes from the start methods,
	 * and onEffectFinish comes from the update pass once the value has reached its target.
	 */
	public IGameBlockEffectHandler posEffectXHandler;
	public IGameBlockEffectHandler posEffectYHandler;
	public IGameBlockEffectHandler posEffectZHandler;
	
	public IGameBlockEffectHandler colEffectRHandler;
	public IGameBlockEffectHandler colEffectGHandler;
	public IGameBlockEffectHandler colEffectBHandler;
	public IGameBlockEffectHandler colEffectAHandler;
	
	public IGameBlockEffectHandler timeEffectHandler;
	
	public IGameBlockEffectHandler dimEffectWidthHandler;
	public IGameBlockEffectHandler dimEffectHeightHandler;
	
	public AEffectBlock(AGameBlock parent) {
		super(parent);
	}
	
	/**
	 * Effects run before the base update. That update re-anchors X and Y whenever the block's
	 * position mode isn't POSITION_RELATIVE, so in that mode it overwrites X and Y tweens each
	 * frame and only a Z tween lasts.
	 */
	public void update(long time) {
		updatePositionEffect(time);
		updateColorEffect(time);
		updateTimeEffect(time);
		updateDimensionEffect(time);
		
		//Keep going with children.
		super.update(time);
	}
	
	/**
	 * Calling this again while the timer runs starts the delay again from now.
	 */
	public void startTimeEffect(long in) {
		timeEffectTargetValue = in;
		isTimeEffectOn = true;
		timeEffectStartTime = SystemClock.uptimeMillis();
		
		if(timeEffectHandler != null) timeEffectHandler.onEffectStart(this);
	}
	
	/**
	 * The start value is read from relPosX as it is now, so restarting mid-tween carries on
	 * smoothly from the current point. The start time comes from SystemClock.uptimeMillis(), so
	 * the time passed to update must use that same clock.
	 */
	public void startPositionEffectX(float targetValue, long time) {
		posEffectXLength = time;
		posEffectXTargetValue = targetValue;
		posEffectXStartTime = SystemClock.uptimeMillis();
		posEffectXInitialValue = relPosX;
		isPosXEffectOn = true;
		
		if(posEffectXHandler != null) posEffectXHandler.onEffectStart(this);
	}
	
	public void startPositionEffectY(float targetValue, long time) {
		posEffectYLength = time;
		posEffectYTargetValue = targetValue;
		posEffectYStartTime = SystemClock.uptimeMillis();	
		posEffectYInitialValue = relPosY;
		isPosYEffectOn = true;
		
		if(posEffectYHandler != null) posEffectYHandler.onEffectStart(this);
	}
	
	public void startPositionEffectZ(float targetValue, long time) {
		posEffectZLength = time;
		posEffectZTargetValue = targetValue;
		posEffectZStartTime = SystemClock.uptimeMillis();	
		posEffectZInitialValue = relPosZ;
		isPosZEffectOn = true;
		
		if(posEffectZHandler != null) posEffectZHandler.onEffectStart(this);
	}
	
	/**
	 * Channels map to color indices 0 to 3 for R, G, B and A. The start value is read from color,
	 * which must already hold at least four entries.
	 */
	public void startColorEffectR(float targetValue, long time, boolean affectChildren) {
		isColEffectRAffectingChildren = affectChildren;
		colEffectRLength = time;
		colEffectRTargetValue = targetValue;
		colEffectRStartTime = SystemClock.uptimeMillis();
		colEffectRInitialValue = color[0];
		isColEffectROn = true;
		
		if(colEffectRHandler != null) colEffectRHandler.onEffectStart(this);
	}
	
	public void startColorEffectG(float targetValue, long time, boolean affectChildren) {
		isColEffectGAffectingChildren = affectChildren;
		colEffectGLength = time;
		colEffectGTargetValue = targetValue;
		colEffectGStartTime = SystemClock.uptimeMillis();
		colEffectGInitialValue = color[1];
		isColEffectGOn = true;
		
		if(colEffectGHandler != null) colEffectGHandler.onEffectStart(this);
	}
	
	public void startColorEffectB(float targetValue, long time, boolean affectChildren) {
		isColEffectBAffectingChildren = affectChildren;
		colEffectBLength = time;
		colEffectBTargetValue = targetValue;
		colEffectBStartTime = SystemClock.uptimeMillis();
		colEffectBInitialValue = color[2];
		isColEffectBOn = true;
		
		if(colEffectBHandler != null) colEffectBHandler.onEffectStart(this);
	}
	
	public void startColorEffectA(float targetValue, long time, boolean affectChildren) {
		isColEffectAAffectingChildren = affectChildren;
		colEffectALength = time;
		colEffectATargetValue = targetValue;
		colEffectAStartTime = SystemClock.uptimeMillis();
		colEffectAInitialValue = color[3];
		isColEffectAOn = true;
		
		if(colEffectAHandler != null) colEffectAHandler.onEffectStart(this);
	}
	
	/**
	 * The start value comes from getWidth() and not from the width field, so a subclass's own size
	 * rule decides where the tween begins.
	 */
	public void startDimensionEffectWidth(float targetValue, long time, boolean affectChildren) {
		isDimEffectWidthAffectingChildren = affectChildren;
		dimEffectWidthLength = time;
		dimEffectWidthTargetValue = targetValue;
		dimEffectWidthStartTime = SystemClock.uptimeMillis();
		dimEffectWidthInitialValue = getWidth();
		isDimEffectWidthOn = true;
		
		if(dimEffectWidthHandler != null) dimEffectWidthHandler.onEffectStart(this);
	}
	
	public void startDimensionEffectHeight(float targetValue, long time, boolean affectChildren) {
		isDimEffectHeightAffectingChildren = affectChildren;
		dimEffectHeightLength = time;
		dimEffectHeightTargetValue = targetValue;
		dimEffectHeightStartTime = SystemClock.uptimeMillis();
		dimEffectHeightInitialValue = getHeight();
		isDimEffectHeightOn = true;
		
		if(dimEffectHeightHandler != null) dimEffectHeightHandler.onEffectStart(this);
	}
	
	/**
	 * Targets are the current size times the factor, so a 10 by 4 block with factor 1.5 tweens to
	 * 15 by 6. It fires the width handler and the height handler, each once.
	 */
	public void startScaleEffect(float targetValue, long time, boolean affectChildren) {
		startDimensionEffectWidth(getWidth() * targetValue, time, affectChildren);
		startDimensionEffectHeight(getHeight() * targetValue, time, affectChildren);
	}
	
	protected void updateTimeEffect(long time) {
		if(isTimeEffectOn) {
			// Inclusive test, unlike the tweens, which finish only once their ratio passes 1. The
			// timer is off before the callback, as the tweens are, so the callback may restart it.
			if(time - timeEffectStartTime >= timeEffectTargetValue) {
				isTimeEffectOn = false;
				if(timeEffectHandler != null) timeEffectHandler.onEffectFinish(this);
			}
		}
	}
	
	protected void updateDimensionEffect(long time) {
		boolean isDimensionChanged = false;
		boolean isDimensionWidthChanged = false;
		boolean isDimensionHeightChanged = false;
		
		if(isDimEffectWidthOn) {
			isDimensionChanged = true;
			isDimensionWidthChanged = true;
			// Example: start 1000, length 500 and time 1250 give 0.5, so a tween from 12 to 18
			// sets a width of 15 this frame.
			float multiplier = (float)(time - dimEffectWidthStartTime)/dimEffectWidthLength;
			if(multiplier > 1.f) {multiplier = 1.f;isDimEffectWidthOn = false;}
			// Width before this frame's step. Children are scaled by new over old, so going from
			// 12 to 15 multiplies each child's width by 1.25. From 0 there is no ratio, and the
			// children keep their size.
			float prev = this.getWidth();
			setDims((dimEffectWidthTargetValue-dimEffectWidthInitialValue)*multiplier+dimEffectWidthInitialValue, getHeight());
			if(isDimEffectWidthAffectingChildren && prev != 0) {
				for(int i=0;i<children.size();i++) {
					AGameBlock c = children.get(i);
					float ow = children.get(i).getWidth();
					c.setDims(getWidth()/prev*ow, children.get(i).getHeight());
				}
			}
		}
		if(isDimEffectHeightOn) {
			isDimensionChanged = true;
			isDimensionHeightChanged = true;
			float multiplier = (float)(time - dimEffectHeightStartTime)/dimEffectHeightLength;
			if(multiplier > 1.f) {multiplier = 1.f;isDimEffectHeightOn = false;}
			float prev = this.getHeight();
			// The height step mirrors the width step. AGameBlock.setDims changes only the block it
			// is called on, so only direct children are resized, not grandchildren.
			setDims(width, (dimEffectHeightTargetValue-dimEffectHeightInitialValue)*multiplier+dimEffectHeightInitialValue);
			if(isDimEffectHeightAffectingChildren && prev != 0) {
				for(int i=0;i<children.size();i++) {
					children.get(i).setDims(children.get(i).getWidth(), children.get(i).getHeight()*(getHeight()/prev));
				}
			}
		}
		
		// Finish callbacks run after both sizes are written, so a handler sees this frame's final
		// width and height.
		if(isDimensionChanged) {
			if(!isDimEffectWidthOn && isDimensionWidthChanged && dimEffectWidthHandler != null) dimEffectWidthHandler.onEffectFinish(this);
			if(!isDimEffectHeightOn && isDimensionHeightChanged && dimEffectHeightHandler != null) dimEffectHeightHandler.onEffectFinish(this);
		}
	}
	
	protected void updatePositionEffect(long time) {
		boolean isPositionChanged = false;
		boolean isPositionXChanged = false;
		boolean isPositionYChanged = false;
		boolean isPositionZChanged = false;
		
		if(isPosXEffectOn) {
			isPositionChanged = true;
			isPositionXChanged = true;
			float multiplier = (float)(time - posEffectXStartTime)/posEffectXLength;
			// A ratio of exactly 1 doesn't end the tween. It ends on the first later frame, where
			// the clamp puts the value exactly on the target.
			if(multiplier > 1.f) {multiplier = 1.f;isPosXEffectOn = false;}
			relPosX = (posEffectXTargetValue-posEffectXInitialValue)*multiplier+posEffectXInitialValue;
		}
		if(isPosYEffectOn) {
			isPositionChanged = true;
			isPositionYChanged = true;
			float multiplier = (float)(time - posEffectYStartTime)/posEffectYLength;
			if(multiplier > 1.f) {multiplier = 1.f;isPosYEffectOn = false;}
			relPosY = (posEffectYTargetValue-posEffectYInitialValue)*multiplier+posEffectYInitialValue;
		}
		if(isPosZEffectOn) {
			isPositionChanged = true;
			isPositionZChanged = true;
			float multiplier = (float)(time - posEffectZStartTime)/posEffectZLength;
			if(multiplier > 1.f) {multiplier = 1.f;isPosZEffectOn = false;}
			relPosZ = (posEffectZTargetValue-posEffectZInitialValue)*multiplier+posEffectZInitialValue;
		}
		
		// The flag is false only if the effect was running at the start of this pass and has now
		// ended, so each finish callback fires once per completed tween. All axes are written
		// before any callback runs.
		if(isPositionChanged) {
			if(!isPosXEffectOn && isPositionXChanged && posEffectXHandler != null) posEffectXHandler.onEffectFinish(this);
			if(!isPosYEffectOn && isPositionYChanged && posEffectYHandler != null) posEffectYHandler.onEffectFinish(this);
			if(!isPosZEffectOn && isPositionZChanged && posEffectZHandler != null) posEffectZHandler.onEffectFinish(this);
		}
	}
	
	protected void updateColorEffect(long time) {
		boolean isColorChanged = false;
		boolean isColorRChanged = false;
		boolean isColorGChanged = false;
		boolean isColorBChanged = false;
		boolean isColorAChanged = false;
		
		if(isColEffectROn) {
			isColorChanged = true;
			isColorRChanged = true;
			
			float multiplier = (float)(time - colEffectRStartTime)/colEffectRLength;
			if(multiplier > 1.f) {multiplier = 1.f;isColEffectROn = false;}
			
			color[0] = (colEffectRTargetValue-colEffectRInitialValue)*multiplier+colEffectRInitialValue;
			// Children receive the parent's channel value itself, not a scaled one.
			// AGameBlock.setColor with true passes it on to every descendant.
			if(isColEffectRAffectingChildren) {
				for(int i=0;i<children.size();i++) {
					children.get(i).setColor(0, color[0], true);
				}
			}
		}
		if(isColEffectGOn) {
			isColorChanged = true;
			isColorGChanged = true;
			
			float multiplier = (float)(time - colEffectGStartTime)/colEffectGLength;
			if(multiplier > 1.f) {multiplier = 1.f;isColEffectGOn = false;}
			
			color[1] = (colEffectGTargetValue-colEffectGInitialValue)*multiplier+colEffectGInitialValue;
			if(isColEffectGAffectingChildren) {
				for(int i=0;i<children.size();i++) {
					children.get(i).setColor(1, color[1], true);
				}
			}
		}
		if(isColEffectBOn) {
			isColorChanged = true;
			isColorBChanged = true;
			
			float multiplier = (float)(time - colEffectBStartTime)/colEffectBLength;
			if(multiplier > 1.f) {multiplier = 1.f;isColEffectBOn = false;}
			
			color[2] = (colEffectBTargetValue-colEffectBInitialValue)*multiplier+colEffectBInitialValue;
			if(isColEffectBAffectingChildren) {
				for(int i=0;i<children.size();i++) {
					children.get(i).setColor(2, color[2], true);
				}
			}
		}
		if(isColEffectAOn) {
			isColorChanged = true;
			isColorAChanged = true;
			
			float multiplier = (float)(time - colEffectAStartTime)/colEffectALength;
			if(multiplier > 1.f) {multiplier = 1.f;isColEffectAOn = false;}
			
			color[3] = (colEffectATargetValue-colEffectAInitialValue)*multiplier+colEffectAInitialValue;
			if(isColEffectAAffectingChildren) {
				for(int i=0;i<children.size();i++) {
					children.get(i).setColor(3, color[3], true);
				}
			}
		}
		
		if(isColorChanged) {
			if(!isColEffectROn && isColorRChanged && colEffectRHandler != null) colEffectRHandler.onEffectFinish(this);
			if(!isColEffectGOn && isColorGChanged && colEffectGHandler != null) colEffectGHandler.onEffectFinish(this);
			if(!isColEffectBOn && isColorBChanged && colEffectBHandler != null) colEffectBHandler.onEffectFinish(this);
			if(!isColEffectAOn && isColorAChanged && colEffectAHandler != null) colEffectAHandler.onEffectFinish(this);
		}
	}
	
	/**
	 * True only while all three axes are running at once. isAnyPosEffectOn is true while at least
	 * one is.
	 */
	public boolean areAllPosEffectsOn() {
		return isPosXEffectOn && isPosYEffectOn && isPosZEffectOn;
	}
	
	public boolean isAnyPosEffectOn() {
		return isPosXEffectOn || isPosYEffectOn || isPosZEffectOn;
	}
	
	public boolean areAllColEffectsOn() {
		return isColEffectROn && isColEffectGOn && isColEffectBOn && isColEffectAOn;
	}
}
