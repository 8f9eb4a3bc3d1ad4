/*
 * Builds a tree of drawable blocks, each with a position relative to its parent, a size, a colour
 * and a list of children. Update, batch rendering, ortho mode, colour changes and touch tests all
 * travel down the tree by recursion. The absolute position is the sum of relative positions up the
 * parent chain. A block can be anchored to a side or corner of its parent, or of the camera view
 * when it has no parent, and its X and Y are then recomputed on every update.
 */
package com.telravel.loadsofwords.gameblock;

import com.telravel.loadsofwords.gamestate.GameCamera;

import java.util.ArrayList;

public abstract class AGameBlock {
	 
	/**
	 * Read by index everywhere. update removes disposed children from this list while walking it.
	 */
	public volatile ArrayList<AGameBlock> children;
	public AGameBlock parent;
	protected boolean shown;
	
	protected float relPosX;
	protected float relPosY;
	protected float relPosZ;
	protected float relPosMarginBottom;
	protected float relPosMarginLeft;
	protected float relPosMarginRight;
	protected float relPosMarginTop;
	/**
	 * One of the POSITION_* values. POSITION_RELATIVE leaves relPosX and relPosY as they were set,
	 * and every other value recomputes them in updateRelativePosition.
	 */
	protected int position;
	
	protected float scaleX;
	protected float scaleY;
	protected float scaleZ;
	protected float width;
	protected float height;
	
	/**
	 * Once set, the parent's next update removes this block before updating it.
	 */
	public boolean dispose;
	
	/**
	 * Not allocated here, so a subclass must create it before setColor or any colour effect uses
	 * it.
	 */
	public float color[];
	
	public static final int POSITION_RELATIVE = -1;
	public static final int POSITION_CENTER = 0;
	public static final int POSITION_TOP = 1;
	public static final int POSITION_BOTTOM = 2;
	public static final int POSITION_LEFT = 3;
	public static final int POSITION_RIGHT = 4;
	public static final int POSITION_TOP_LEFT = 5;
	public static final int POSITION_TOP_RIGHT = 6;
	public static final int POSITION_BOTTOM_LEFT = 7;
	public static final int POSITION_BOTTOM_RIGHT = 8;
	
	protected boolean isOrthoPosition;
	
	protected boolean areDimsSetManually;
	
	public AGameBlock(AGameBlock parent) {
		this.parent = parent;
		shown = true;
		
		children = new ArrayList<AGameBlock>();
		
		relPosX = 0;
		relPosY = 0;
		relPosZ = 0;
		relPosMarginBottom = 0;
		relPosMarginLeft = 0;
		relPosMarginRight = 0;
		relPosMarginTop = 0;
		position = POSITION_RELATIVE;
		
		scaleX = 1;
		scaleY = 1;
		scaleZ = 1;
		width = 1;
		height = 1;
		
		dispose = false;
		isOrthoPosition = false;
		areDimsSetManually = false;
	}
	
	/**
	 * This doesn't set the child's parent field: the child must be given this block in its
	 * constructor for anchoring and absolute positions to see this block.
	 */
	public synchronized void addChildBlock(AGameBlock child) {
		children.add(child);
		child.setOrthoPosition(isOrthoPosition);
	}
	
	public synchronized boolean removeChildBlock(int i) {
		children.remove(i);
		return true;
	}
	
	/**
	 * A hidden block skips itself and its whole subtree. Shown blocks write their own data before
	 * their children's.
	 */
	public synchronized void loadBatchRender(float vbo[], short ibo[]) {
		if(isShown()) {
			loadSelfBatchRender(vbo, ibo);
			for(int i=0;i<children.size();i++) {
				children.get(i).loadBatchRender(vbo, ibo);
			}
		}
	}
	
	/**
	 * Anchoring runs first, so a child anchored to this block later reads its size after this
	 * frame's changes.
	 */
	public void update(long time) {
		updateRelativePosition();
		updateSelf(time);
		for(int i=0;i<children.size();i++) {
			if(children.get(i).dispose) {
				removeChildBlock(i);
				i--; //Since we removed the current block, the next block will be at the same index i.
				continue;
			}
			children.get(i).update(time);
		}
	}
	
	public void setOrthoPosition(boolean in) {
		isOrthoPosition = in;
		for(int i=0;i<children.size();i++) {
			children.get(i).setOrthoPosition(in);
		}
	}
	
	public boolean isShown() {
		return shown;
	}
	
	public void show() {
		shown = true;
	}
	
	public void hide() {
		shown = false;
	}
	
	public boolean hasParent() {
		return parent != null;
	}
	
	/**
	 * Example: a child at 2 under a parent at 5 under a root at 1 has an absolute X of 8. Scale
	 * plays no part.
	 */
	public float getAbsPosX() {
		float r = relPosX;
		AGameBlock p = this.parent;
		while(p != null) {
			r += p.relPosX;
			p = p.parent;
		}
		return r;
	}
	
	public float getAbsPosY() {
		float r = relPosY;
		AGameBlock p = this.parent;
		while(p != null) {
			r += p.relPosY;
			p = p.parent;
		}
		return r;
	}
	
	public float getAbsPosZ() {
		float r = relPosZ;
		AGameBlock p = this.parent;
		while(p != null) {
			r += p.relPosZ;
			p = p.parent;
		}
		return r;
	}
	
	public abstract float getWidth();
	public abstract float getHeight();
	
	/**
	 * The origin is bottom-left: left and bottom margins add, and right and top margins subtract.
	 * Example: POSITION_CENTER with a parent width of 10, a width of 4 and no margins gives X 3.
	 * With no parent the camera extents are used, multiplied by eyeZ in perspective mode, and
	 * offset by the camera's left and bottom edges in ortho mode. Z is kept.
	 */
	protected void updateRelativePosition() {
		if(position != POSITION_RELATIVE) {
			float parentWidth = 0, parentHeight = 0, offsetX = 0, offsetY = 0;
			
			if(hasParent()) {
				parentWidth = parent.getWidth();
				parentHeight = parent.getHeight();
			}else {
				parentWidth = (GameCamera.right-GameCamera.left) * (isOrthoPosition?1:GameCamera.eyeZ);
				parentHeight = (GameCamera.top-GameCamera.bottom) * (isOrthoPosition?1:GameCamera.eyeZ);
				if(isOrthoPosition) {
					offsetX = GameCamera.left;
					offsetY = GameCamera.bottom;
				}
			}
			
			switch(position) {
			case POSITION_CENTER:
				offsetX += (parentWidth-getWidth()) / 2 + relPosMarginLeft - relPosMarginRight;
				offsetY += (parentHeight-getHeight()) / 2 - relPosMarginTop + relPosMarginBottom;
				break;
			case POSITION_TOP:
				offsetX += (parentWidth-getWidth()) / 2 + relPosMarginLeft - relPosMarginRight;
				offsetY += parentHeight-getHeight() - relPosMarginTop + relPosMarginBottom;
				break;
			case POSITION_BOTTOM:
				offsetX += (parentWidth-getWidth()) / 2 + relPosMarginLeft - relPosMarginRight;
				offsetY += -relPosMarginTop + relPosMarginBottom;
				break;
			case POSITION_LEFT:
				offsetX += relPosMarginLeft - relPosMarginRight;
				offsetY += (parentHeight-getHeight()) / 2 - relPosMarginTop + relPosMarginBottom;
				break;
			case POSITION_RIGHT:
				offsetX += parentWidth-getWidth() + relPosMarginLeft - relPosMarginRight;
				offsetY += (parentHeight-getHeight()) / 2 - relPosMarginTop + relPosMarginBottom;
				break;
			case POSITION_TOP_LEFT:
				offsetX += relPosMarginLeft - relPosMarginRight;
				offsetY += parentHeight-getHeight() - relPosMarginTop + relPosMarginBottom;
				break;
			case POSITION_TOP_RIGHT:
				offsetX += parentWidth-getWidth() + relPosMarginLeft - relPosMarginRight;
				offsetY += parentHeight-getHeight() - relPosMarginTop + relPosMarginBottom;
				break;
			case POSITION_BOTTOM_LEFT:
				offsetX += relPosMarginLeft - relPosMarginRight;
				offsetY += -relPosMarginTop + relPosMarginBottom;
				break;
			case POSITION_BOTTOM_RIGHT:
				offsetX += parentWidth-getWidth() + relPosMarginLeft - relPosMarginRight;
				offsetY += -relPosMarginTop + relPosMarginBottom;
				break;
			}
			
			setPosition(offsetX, offsetY, relPosZ);
		}
	}
	
	/**
	 * getWidth() must still return the old size here, since scale grows by new over old: with
	 * width 2 and scaleX 1, setDims(4, h) makes scaleX 2.
	 */
	public void setDims(float w, float h) {
		areDimsSetManually = true;
		scaleX = scaleX*w/getWidth();
		scaleY = scaleY*h/getHeight();
		width = w;
		height = h;
	}
	
	public void setPosition(float x, float y, float z) {
		relPosX = x;
		relPosY = y;
		relPosZ = z;
	}
	
	/**
	 * The stored margins are kept and only the anchor changes.
	 */
	public void setPosition(int in) {
		setPosition(in, relPosMarginLeft, relPosMarginRight, relPosMarginBottom, relPosMarginTop);
	}
	
	public void setMargins(float l, float r, float b, float t) {
		setPosition(position, l, r, b, t);
	}
	
	/**
	 * It re-anchors at once, so the new position holds before the next update.
	 */
	public void setPosition(int in, float l, float r, float b, float t) {
		relPosMarginBottom = b;
		relPosMarginLeft = l;
		relPosMarginRight = r;
		relPosMarginTop = t;
		
		position = in;
		updateRelativePosition();
	}
	
	public abstract void updateSelf(long time);
	public abstract void loadSelfBatchRender(float[] vbo, short[] ibo);
	
	/**
	 * Children are tested in list order, and the first one that returns true ends the search. The
	 * block tests itself only if no child claims the touch.
	 */
	public boolean touch(float x, float y) {
		for(int i=0;i<children.size();i++) {
			AGameBlock child = children.get(i);
			if(child.touch(x, y)) {
				return true;
			}
		}
		return touchSelf(x, y);
	}
	
	public boolean touchSelf(float x, float y) {
		return false;
	}
	
	/**
	 * With affectChildren true, the value reaches every descendant, because the flag is passed on
	 * down.
	 */
	public void setColor(int i, float f, boolean affectChildren) {
		color[i] = f;
		if(affectChildren) {
			for(int j=0;j<children.size();j++) {
				children.get(j).setColor(i, f, affectChildren);
			}
		}
	}
}
