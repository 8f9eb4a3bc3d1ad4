/*
 * Arranges its child blocks in a row or a column and sizes itself to enclose them. Each
 * relative-position update walks the children from last to first and places each one after the
 * previous one plus margins, either directly or through position effects. A second pass shifts x
 * for center or right alignment in the vertical layout. The block's own size is then set, or
 * animated, to the totals.
 */
package com.telravel.loadsofwords.gameblock;

/**
 * An object defining relative ordering of its children.
 * !ATTENTION!
 * Alignment by center and right is applied
 * only in the vertical layout
 */
public class LayoutBlock extends AEffectBlock {
	
	// Type of layouting
	public int layout;
	
	// Alignment
	public int align;
	
	// If the position effects should be used 
	// for laying out items
	public boolean usePosEffect;

	// Constants
	public static final int LAYOUT_VERTICAL = 0;
	public static final int LAYOUT_HORIZONTAL = 1;
	/**
	 * Alignment values, read only by the second pass of the vertical layout.
	 */
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	
	/**
	 * usePosEffect starts false, so children are placed directly unless a caller enables it.
	 */
	public LayoutBlock(AGameBlock parent, int layout, int align) {
		super(parent);
		this.align = align;
		this.layout = layout;		
	}
	
	@Override
	protected void updateRelativePosition() {
		super.updateRelativePosition();
		
		// With no children the block collapses to zero size.
		if (children.size() == 0)  {
			setDims(0, 0);
		} else {
			// cx and cy are the cursor for the next child, cw and ch the current child's size with
			// margins, tw and th the running totals.
			float cx = 0, cy = 0;
			float cw, ch;
			float tw = 0, th = 0;	
			// first pass: layouting children
			for (int i = children.size() - 1; i >= 0; i--) {
				// Horizontal: the last child is placed first, so with widths 1 (last) and 2
				// (first) and zero margins they land at x 0 and 1, tw becomes 3 and th the tallest
				// height plus vertical margins.
				if (layout == LAYOUT_HORIZONTAL) {
					cx += children.get(i).relPosMarginLeft;
					cw = children.get(i).relPosMarginLeft;
					cy = children.get(i).relPosMarginTop;
					ch = children.get(i).relPosMarginTop;
					cw += children.get(i).getWidth();
					ch += children.get(i).getHeight();
					if (usePosEffect) {
						// Needs every child to be an AEffectBlock; an axis whose effect is already
						// running keeps that effect.
						if ((!((AEffectBlock)children.get(i)).isPosXEffectOn)&&(layout == LAYOUT_HORIZONTAL))
							((AEffectBlock)children.get(i)).startPositionEffectX(cx, 500);
						if (!((AEffectBlock)children.get(i)).isPosYEffectOn)
							((AEffectBlock)children.get(i)).startPositionEffectY(cy, 500);
					} else {
						children.get(i).setPosition(cx, cy, children.get(i).relPosZ);
					}
					cx += children.get(i).getWidth();
					cx += children.get(i).relPosMarginRight;
					cw += children.get(i).relPosMarginRight;
					tw += cw;
					cy += children.get(i).relPosMarginBottom;
					ch += children.get(i).relPosMarginBottom;
					th = Math.max(th, ch);
				}
				
				// Vertical: tw keeps the widest left margin plus width plus right margin, and th
				// sums each child's full vertical extent.
				if (layout == LAYOUT_VERTICAL) {
					cx = children.get(i).relPosMarginLeft;
					cw = children.get(i).relPosMarginLeft;
					cy += children.get(i).relPosMarginTop;
					ch = children.get(i).relPosMarginTop;
					cw += children.get(i).getWidth();
					ch += children.get(i).getHeight();
					if (usePosEffect) {
						// Only left alignment keeps this x; the second pass moves the others.
						if ((!((AEffectBlock)children.get(i)).isPosXEffectOn)&&(align == ALIGN_LEFT))
							((AEffectBlock)children.get(i)).startPositionEffectX(cx, 500);
						if (!((AEffectBlock)children.get(i)).isPosYEffectOn)
							((AEffectBlock)children.get(i)).startPositionEffectY(cy, 500);
					} else {
						children.get(i).setPosition(cx, cy, children.get(i).relPosZ);
					}
					cy += children.get(i).getHeight();
					cx += children.get(i).relPosMarginRight;
					cw += children.get(i).relPosMarginRight;
					tw = Math.max(tw, cw);
					cy += children.get(i).relPosMarginBottom;
					ch += children.get(i).relPosMarginBottom;
					th += ch;
				}
							
			}
			
			// second pass for alignment (have to wait dimensions of all children
			for (int i = 0; i < children.size(); i++) {
				if (layout == LAYOUT_HORIZONTAL) {
				}
				if (layout == LAYOUT_VERTICAL) {
					switch (align) {
					// Center: tw 2 and a child of width 1 give x = 2/2 - 1/2 = 0.5; margins are
					// ignored here.
					case ALIGN_CENTER:
						if (usePosEffect) {
							if (!((AEffectBlock)children.get(i)).isPosXEffectOn)
								((AEffectBlock)children.get(i)).startPositionEffectX(tw/2 - children.get(i).getWidth()/2, 500);
						} else {
							children.get(i).setPosition(tw/2 - children.get(i).getWidth()/2, children.get(i).relPosY, children.get(i).relPosZ);
						}
						break;
	
					case ALIGN_LEFT:
						break;
	
					// Right: tw 2, width 1 and right margin 0.2 give x = 0.8.
					case ALIGN_RIGHT:
						if (usePosEffect) {
							if (!((AEffectBlock)children.get(i)).isPosXEffectOn)
								((AEffectBlock)children.get(i)).startPositionEffectX(tw - children.get(i).getWidth() - children.get(i).relPosMarginRight, 500);
						} else {
							children.get(i).setPosition(tw - children.get(i).getWidth() - children.get(i).relPosMarginRight, children.get(i).relPosY, children.get(i).relPosZ);
						}
						break;
					}
				}
			}
			// Using effects for dimensions if there is no 
			// effects running at the moment 
			if (usePosEffect) {
				if (!isDimEffectWidthOn)
					startDimensionEffectWidth(tw, 500, false);
				if (!isDimEffectHeightOn)
					startDimensionEffectHeight(th, 500, false);
			} else {
				setDims(tw, th);
			}
		}			
	}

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

	@Override
	public void loadSelfBatchRender(float[] vbo, short[] ibo) {
	}

	
}
