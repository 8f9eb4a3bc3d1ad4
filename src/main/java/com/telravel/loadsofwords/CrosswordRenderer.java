package com.telravel.loadsofwords;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.telravel.loadsofwords.gamestate.GameCamera;
import com.telravel.loadsofwords.gamestate.GameState;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the crossword board in perspective (buffer slot 0) and the overlay block on top of it in
 * an orthographic projection (slot 1).
 */
public class CrosswordRenderer implements GLSurfaceView.Renderer {
	private final Context context;
	private final float[] projectionMatrix = new float[16];
	private final float[] orthoProjectionMatrix = new float[16];
	private final float[] viewMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];
	
	public CrosswordRenderer(Context context) {
		this.context = context;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLProgram.initialize(context);
	}
	
	/**
	 * The shorter side of the screen spans [-1; 1]. The near plane is at 1, so the board plane at
	 * distance eyeZ shows (right - left) * eyeZ units across, as GameCamera.getGLX expects.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		GameCamera.width = width;
		GameCamera.height = height;
		GameCamera.isPortraitMode = height > width;
		
		float ratio = (float) width / height;
		if (GameCamera.isPortraitMode) {
			GameCamera.left = -1;
			GameCamera.right = 1;
			GameCamera.bottom = -1 / ratio;
			GameCamera.top = 1 / ratio;
		} else {
			GameCamera.left = -ratio;
			GameCamera.right = ratio;
			GameCamera.bottom = -1;
			GameCamera.top = 1;
		}
		GameCamera.near = 1;
		GameCamera.far = 100;
		
		Matrix.frustumM(projectionMatrix, 0, GameCamera.left, GameCamera.right, GameCamera.bottom, GameCamera.top, GameCamera.near, GameCamera.far);
		// The ortho camera sits at z 1, so blocks at z 0 are inside [0; far].
		Matrix.orthoM(orthoProjectionMatrix, 0, GameCamera.left, GameCamera.right, GameCamera.bottom, GameCamera.top, 0, GameCamera.far);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(CrosswordActivity.rendererBackgroundColorR / 255f, CrosswordActivity.rendererBackgroundColorG / 255f, CrosswordActivity.rendererBackgroundColorB / 255f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		GameCamera.setViewCamera(viewMatrix);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		GLES20.glUniformMatrix4fv(GLProgram.GL_uMVPMatrix, 1, false, mvpMatrix, 0);
		GameState.draw(GameState.rootGameBlock, 0);
		
		// The overlay is drawn over the board whatever the board's depth.
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
		GameCamera.setOrthoViewCamera(viewMatrix);
		Matrix.multiplyMM(mvpMatrix, 0, orthoProjectionMatrix, 0, viewMatrix, 0);
		GLES20.glUniformMatrix4fv(GLProgram.GL_uMVPMatrix, 1, false, mvpMatrix, 0);
		GameState.draw(GameState.rootOrthoGameBlock, 1);
	}
}
