package com.telravel.loadsofwords.gameblock;

/**
 * A block drawn from a mesh: the unit rectangle of GLProgram scaled to its width and height and
 * tinted by its colour.
 */
public abstract class AMeshBlock extends AEffectBlock {

	/**
	 * @param parent pointer to a parent block
	 * @param color RGBA colour kept by the block (the array itself, not a copy)
	 */
	public AMeshBlock(AGameBlock parent, float[] color) {
		super(parent);
		this.color = color;
	}
	
	/**
	 * Width set by setDims, 1 (the unit rectangle) until then.
	 */
	@Override
	public float getWidth() {
		return width;
	}
	
	@Override
	public float getHeight() {
		return height;
	}
	
	@Override
	public void updateSelf(long time) {
	}
}
