package com.telravel.loadsofwords.gameblock;

import com.telravel.loadsofwords.GLProgram;

/**
 * Game element to store image data for OpenGL texture.
 *
 */
public class SpriteBlock extends RectangleBlock {
	// Index of the texture this sprite represents
	protected int textureIndex;	

	// Texture coordinates
	protected float[] textureCoords;
	
	/**
	 * @param parent pointer to a parent block
	 * @param textureIndex
	 * @param textureCoords
	 */
	public SpriteBlock(AGameBlock parent, int textureIndex, float[] textureCoords) {
		super(parent, new float[]{1f, 1f, 1f, 1f});
		this.textureIndex = textureIndex;
		this.textureCoords = textureCoords;
	}


	
	@Override
	public void loadSelfBatchRender(float[] vbo, short[] ibo) {
		// Loading topology and texture coords
		int ind = GLProgram.modelIndex * 9 * 4;
		// current position
		float x = this.getAbsPosX();
		float y = this.getAbsPosY();
		float z = this.getAbsPosZ();
		for (int i = 0; i < GLProgram._VERTEXES_RECTANGLE.length / 3; i++) {
			for (int j = 0; j < 3; j++) {
				// The unit rectangle vertex is scaled per axis, then moved to the absolute
				// position.
				vbo[ind] = GLProgram._VERTEXES_RECTANGLE[i*3 + j];
				switch (j) {
				case 0:
					vbo[ind] = vbo[ind] * scaleX + x;
					break;
				case 1:
					vbo[ind] = vbo[ind] * scaleY + y;
					break;
				case 2:
					vbo[ind] = vbo[ind] * scaleZ + z;
					break;
				}
				ind++;
			}
			for (int j = 0; j < 2; j++) {
				// textureCoords needs 2 floats per vertex.
				vbo[ind] = textureCoords[i*2 + j];				
				ind++;
			}
			for (int j = 0; j < color.length; j++) {
				vbo[ind] = color[j];
				ind++;
			}
		}
		for (int i = 0; i < GLProgram._INDEXES_RECTANGLE.length; i++) {
			// 6 indices per rectangle, shifted by 4 vertices per earlier sprite, e.g. sprite 3
			// uses vertices 12 to 15. Indices are shorts, so the offset must stay below 32768.
			ibo[GLProgram.modelIndex*6 + i] = (short) (GLProgram._INDEXES_RECTANGLE[i] + GLProgram.modelIndex*4);
		}
		// Shared counter: every sprite rendered claims the next slot.
		GLProgram.modelIndex++;
	}
	
}
