package com.telravel.loadsofwords.gameblock;

import com.telravel.loadsofwords.GLProgram;

/**
 * An unit representing a sprite of a character.
 */
public class CharBlock extends SpriteBlock {
	
	// Character that the block represents 
	public char character;

	/**
	 * @param parent - pointer to a parent block
	 * @param character character that the block represents
	 * @param fontSize scaler to the font size
	 */
	public CharBlock(AGameBlock parent, char character, float fontSize) {
		// Texture coordinates stay null until setChar finds the character map loaded;
		// loadSelfBatchRender fills them in on first render.
		super(parent, 0, null);
		this.character = character;
		// Basic font proportions
		this.setDims(0.1f * fontSize, 0.2f * fontSize);
	}
	
	/**
	 * Changes the character that the block represents using the charMap
	 * and COORDS_TEXTURE_CHARS coordinates provided in GLProgram.
	 * <br /> Shows the block if the character is not empty
	 *        hides if the character is empty.
	 * @param character
	 */
	public void setChar(char character) {
		// Setting new character only after charMap and COORDS_TEXTURE_CHARS are ready
		// this prevents a scenario when the block will be set as empty
		// because texture data is not loaded yet.
		synchronized (GLProgram.class) {
			// The old character and state are kept if the map is not loaded or has no entry for
			// this character.
			if ((GLProgram.charMap==null)||(GLProgram.charMap.get(character)==null)
					||(GLProgram._COORDS_TEXTURE_CHARS==null))
				return;
			this.character = character;
			// A space needs a map entry to get here; it is then hidden, and any other character is
			// shown.
			if ((character == ' ')&&(this.isShown()))
				hide();
			if ((character != ' ')&&(!this.isShown()))
				show();
			textureCoords = GLProgram._COORDS_TEXTURE_CHARS[GLProgram.charMap.get(character)];
		}
	}
	
	@Override
	public void loadSelfBatchRender(float[] vbo, short[] ibo) {
		// If the texture coords are not yet set, then do it now.
		if (textureCoords == null) {
			// Retried on every render until the map is ready.
			setChar(character);
		}
		super.loadSelfBatchRender(vbo, ibo);		
	}
	
}
