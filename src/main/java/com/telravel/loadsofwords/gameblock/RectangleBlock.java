package com.telravel.loadsofwords.gameblock;

import com.telravel.loadsofwords.gamestate.GameCamera;

/**
 * Defines a plane 3D shape.
 *
 */
public abstract class RectangleBlock extends AMeshBlock {

	public RectangleBlock(AGameBlock parent, float[] color) {
		super(parent, color);
	}

	/**
	 * Checks if the point is within this shape on screen
	 * (if 3D world is projected onto a plane in front of
	 * the camera). If <code>true</code> then a user interactions
	 * should be passed to this element.
	 * @param glx x coordinate in GL system [-1; 1]
	 * @param gly y coordinate in GL system [-1; 1]
	 * @return <code>true</code> if point is inside the shape, <code>false</code> otherwise
	 */
	public boolean isPointInside(float glx, float gly) {
		// Projects the block from depth z onto the screen plane seen from the eye. Size scales by
		// eyeZ / (eyeZ - z), e.g. eyeZ 4 and z 2 double it. z must stay below eyeZ, and eyeZ must
		// be nonzero.
		float topLeftScrX = this.getAbsPosX() - 
				this.getAbsPosZ() / (GameCamera.eyeZ - this.getAbsPosZ()) * 
				(GameCamera.eyeX - this.getAbsPosX());
		float topLeftScrY = this.getAbsPosY() - 
				this.getAbsPosZ() / (GameCamera.eyeZ - this.getAbsPosZ()) * 
				(GameCamera.eyeY - this.getAbsPosY());
		float botRightScrX = topLeftScrX + this.getWidth() / ((GameCamera.eyeZ - this.getAbsPosZ()) / GameCamera.eyeZ);
		float botRightScrY = topLeftScrY + this.getHeight() / ((GameCamera.eyeZ - this.getAbsPosZ()) / GameCamera.eyeZ);
		// Bounds are inclusive and assume the top-left corner has the smaller coordinates.
		if ((topLeftScrX <= glx)&&(glx <= botRightScrX)&&
			(topLeftScrY <= gly)&&(gly <= botRightScrY)) {
			return true;
		}
		return false;
	}

	
}
