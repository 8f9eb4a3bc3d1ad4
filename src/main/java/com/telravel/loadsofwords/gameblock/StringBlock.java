package com.telravel.loadsofwords.gameblock;

/**
 * Stores property of a string object to be diplayed 
 * (string, size, color)/
 * Child units contain character sprites
 */
public class StringBlock extends AEffectBlock {
	// String to display
	private String string;

	// Font size
	// height of one line = 0.2 * size, width of one symbol = 0.1 * size
	private float size;
	
	/**
	 * Stores a single line of text 
	 * @param parent pointer to a parent block
	 * @param string string to be displayed
	 * @param size font size
	 */
	public StringBlock(AGameBlock parent, String string, float size) {
		super(parent);
		this.string = string;
		this.size = size;

		// Spaces get no child but still count, so each character sits at its index times the
		// character width; in "A B" the B is at 0.2 * size.
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) != ' ') {
				CharBlock cb = new CharBlock(this, string.charAt(i), size);
				addChildBlock(cb);
				cb.setPosition(i * cb.getWidth(), 0, 0);
			}
		}
	}

	/**
	 * Stores a single line of text 
	 * @param parent pointer to a parent block
	 * @param string string to be displayed
	 * @param fontSize font size
	 * @param color sets color for each character sprite
	 */
	public StringBlock(AGameBlock parent, String string, float fontSize, float[] color) {
		this(parent, string, fontSize);
		this.color = color;
		// Every child here is a CharBlock from the constructor. All of them share this one color
		// array, so editing one entry recolors the whole string.
		for (int i = 0; i < children.size(); i++) {
			children.get(i).color = color;
		}
	}
	
	@Override
	public float getHeight() {
		return areDimsSetManually ? height : 0.2f * size;
	}

	@Override
	public float getWidth() {
		// Spaces count toward width, e.g. "X25" at size 0.6 is 0.18 wide.
		return areDimsSetManually ? width : 0.1f * size * string.length();
	}

	@Override
	public void setDims(float width, float height) {
		// Ratio of new to old width, taken before super.setDims replaces the width. Only x
		// positions are rescaled, e.g. going from 0.18 to 0.9 moves a child at 0.06 to 0.3.
		float ratio = width / getWidth();
		super.setDims(width, height);
		// rescale the x positions of all children of this block
		for (int i = 0; i < children.size(); i++) {
			children.get(i).setPosition(children.get(i).relPosX * ratio, children.get(i).relPosY, children.get(i).relPosZ);
		}
	}
	
	@Override
	public void loadSelfBatchRender(float[] vbo, short[] ibo) {
	}
	
	@Override
	public void updateSelf(long time) {
	}
}
