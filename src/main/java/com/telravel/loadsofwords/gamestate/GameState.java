/*
 * Holds the two root display blocks, the 3D crossword block and an optional flat overlay block,
 * and drives them once per frame. The game thread calls update, which moves the camera and then
 * each root block. Draw turns one block into vertex and index data and sends it to OpenGL ES 2.0.
 * Setting a crossword, showing a notification or restoring saved progress replaces these static
 * roots.
 */
package com.telravel.loadsofwords.gamestate;

import android.opengl.GLES20;
import android.util.Log;

import com.telravel.loadsofwords.GLProgram;
import com.telravel.loadsofwords.db.Prefs;
import com.telravel.loadsofwords.gameblock.AGameBlock;
import com.telravel.loadsofwords.gameblock.CrosswordBlock;
import com.telravel.loadsofwords.gameblock.MultiplierNotificationBlock;
import com.telravel.loadsofwords.gameblock.SummaryBlock;
import com.telravel.loadsofwords.model.Crossword;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class GameState {
	private static boolean initialized = false;
	/**
	 * Both roots are volatile so that blocks set on one thread are seen by the game thread's next
	 * update.
	 */
	public static volatile CrosswordBlock rootGameBlock;
	public static volatile AGameBlock rootOrthoGameBlock;
	
	public static boolean isInitialized() { return initialized; }
	public static void initialize() { initialized = true; }
	
	public static void update(long time) {
		GameCamera.update(time);
		// The camera moves first, so both blocks update against this frame's camera, and each root
		// is null-checked because either may be cleared or not yet set.
		if (GameState.rootGameBlock != null) GameState.rootGameBlock.update(time);
		if (GameState.rootOrthoGameBlock != null) GameState.rootOrthoGameBlock.update(time);
	}
	
	public static void draw(AGameBlock gb, int batchRenderId) {
		if (gb == null) return;
		
		// loadBatchRender fills the vbo and ibo arrays and advances modelIndex, so it must start
		// at 0 for the draw count below to cover only this batch.
		GLProgram.modelIndex = 0;
		gb.loadBatchRender(GLProgram.vbo[batchRenderId], GLProgram.ibo[batchRenderId]);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, GLProgram.arrayBufferHandle[batchRenderId]);
		
		// The direct buffers are allocated once per batchRenderId, with 4 bytes per float and 2
		// per short, in native byte order so that GL reads the raw memory correctly. Later draws
		// overwrite them from position 0, so the arrays must not grow past the first allocation or
		// put throws BufferOverflowException.
		if (GLProgram.vertexBufferObject[batchRenderId] == null) {
			GLProgram.vertexBufferObject[batchRenderId] = ByteBuffer.allocateDirect(GLProgram.vbo[batchRenderId].length*4).
				order(ByteOrder.nativeOrder()).
				asFloatBuffer().
				put(GLProgram.vbo[batchRenderId]);
			GLProgram.vertexBufferObject[batchRenderId].position(0);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, GLProgram.vertexBufferObject[batchRenderId].capacity() * 4, GLProgram.vertexBufferObject[batchRenderId], GLES20.GL_DYNAMIC_DRAW);
        } else {
        	GLProgram.vertexBufferObject[batchRenderId].rewind();
        	GLProgram.vertexBufferObject[batchRenderId].put(GLProgram.vbo[batchRenderId]).position(0);
        }
		
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, GLProgram.vertexBufferObject[batchRenderId].capacity() * 4, GLProgram.vertexBufferObject[batchRenderId], GLES20.GL_DYNAMIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, GLProgram.elementsArrayBufferHandle[batchRenderId]);
		if (GLProgram.indexBufferObject[batchRenderId] == null) {
			GLProgram.indexBufferObject[batchRenderId] = ByteBuffer.allocateDirect(GLProgram.ibo[batchRenderId].length*2).
				order(ByteOrder.nativeOrder()).
				asShortBuffer().
				put(GLProgram.ibo[batchRenderId]);
			GLProgram.indexBufferObject[batchRenderId].position(0);
        } else {
        	GLProgram.indexBufferObject[batchRenderId].rewind();
        	GLProgram.indexBufferObject[batchRenderId].put(GLProgram.ibo[batchRenderId]).position(0);
        }
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, GLProgram.indexBufferObject[batchRenderId].capacity() * 2, GLProgram.indexBufferObject[batchRenderId], GLES20.GL_DYNAMIC_DRAW);
		
		GLProgram.GL_vPosition = GLES20.glGetAttribLocation(GLProgram.program, "vPosition");
		GLES20.glEnableVertexAttribArray(GLProgram.GL_vPosition);
		// Each vertex is 9 floats (36 bytes): position xyz at offset 0, texture uv at byte 12 and
		// color rgba at byte 20.
		GLES20.glVertexAttribPointer(GLProgram.GL_vPosition, 3, GLES20.GL_FLOAT, false, 4*9, 0);
		
		GLProgram.GL_aTexCoordinate = GLES20.glGetAttribLocation(GLProgram.program, "aTexCoordinate");
		GLES20.glEnableVertexAttribArray(GLProgram.GL_aTexCoordinate);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GLProgram.textureHandle[0]);
		GLES20.glVertexAttribPointer(GLProgram.GL_aTexCoordinate, 2, GLES20.GL_FLOAT, false, 4*9, 4*3);
		
		GLProgram.GL_aColor = GLES20.glGetAttribLocation(GLProgram.program, "aColor");
		GLES20.glEnableVertexAttribArray(GLProgram.GL_aColor);
		GLES20.glVertexAttribPointer(GLProgram.GL_aColor, 4, GLES20.GL_FLOAT, false, 4*9, 4*5);
		
		// Six unsigned-short indices, two triangles, are drawn for each model counted by
		// modelIndex.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, GLProgram.modelIndex * 6, GLES20.GL_UNSIGNED_SHORT, 0);
    }
	
	public static void setCrossword(Crossword c) {
		// The overlay is cleared first so that no notification from the previous puzzle stays over
		// the new crossword.
		GameState.rootOrthoGameBlock = null;
		GameState.rootGameBlock = new CrosswordBlock(null, c);
	}
	
	public static Crossword getCrossword() {
		return GameState.rootGameBlock == null ? null : GameState.rootGameBlock.crossword;
	}
	
	public static void addMultiplierNotification(int multiplierValue) {
		MultiplierNotificationBlock mnb = new MultiplierNotificationBlock(null, multiplierValue);
		// Only one overlay exists at a time, so this replaces any summary or earlier notification.
		GameState.rootOrthoGameBlock = mnb;
		mnb.setOrthoPosition(true);
		mnb.setPosition(AGameBlock.POSITION_CENTER, 0, 0, 0.2f, 0);
	}
	
	public static void addSummaryNotification(Crossword c) {
		SummaryBlock sb = new SummaryBlock(null, c);
		GameState.rootOrthoGameBlock = sb;
		sb.setOrthoPosition(true);
		sb.setPosition(AGameBlock.POSITION_CENTER);
	}
	
	/**
	 * The score and multiplier are applied before parsing, so they stay restored even if the
	 * crossword JSON cannot be parsed; in that case the error is logged and the current crossword
	 * is left unchanged.
	 */
	public static void restoreProgress(int gameMultiplier, long gameScore, String latestCrossword) {
    	GameScore.multiplier = gameMultiplier;
    	GameScore.totalScore = gameScore;
    	
    	try {
    		JSONObject crosswordJSON = new JSONObject(latestCrossword);
    		
    		GameState.setCrossword(Crossword.unserialize(crosswordJSON));
    	} catch (JSONException e) {
			Log.d(Prefs.class.getName(), "restoreCrossword: " + e.getMessage());
		}
    }
}
