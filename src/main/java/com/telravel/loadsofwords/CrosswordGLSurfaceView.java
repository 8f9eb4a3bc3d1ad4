package com.telravel.loadsofwords;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.telravel.loadsofwords.gamestate.GameCamera;
import com.telravel.loadsofwords.gamestate.GameInput;
import com.telravel.loadsofwords.gamestate.GameThread;

/**
 * The crossword board: an OpenGL ES 2 view drawn by its renderer. A tap goes to GameInput, a drag
 * pans and a pinch zooms the GameCamera. The game loop runs while the view is resumed.
 */
public class CrosswordGLSurfaceView extends GLSurfaceView {
	// Renderer of the board, created with the view
	public final CrosswordRenderer renderer;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleGestureDetector;
	private GameThread gameThread;
	
	public CrosswordGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		renderer = new CrosswordRenderer(context);
		setRenderer(renderer);
		
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				GameInput.touch(e.getX(), e.getY());
				return true;
			}
			
			/**
			 * The distances are the last position minus the new one, so the finger's movement is
			 * their negation. Scrolls while pinching are left to the zoom.
			 */
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!scaleGestureDetector.isInProgress()) {
					GameCamera.moveCameraInput(-distanceX, -distanceY);
				}
				return true;
			}
		});
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				GameCamera.viewScaleInput(GameCamera.viewScale * detector.getScaleFactor());
				return true;
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
	
	/**
	 * Starts a game loop, which runs GameState.update until the view pauses.
	 */
	@Override
	public void onResume() {
		super.onResume();
		gameThread = new GameThread();
		gameThread.setRunning(true);
		gameThread.start();
	}
	
	/**
	 * Stops the game loop and waits for its last update to end.
	 */
	@Override
	public void onPause() {
		super.onPause();
		gameThread.setRunning(false);
		try {
			gameThread.join();
		} catch (InterruptedException e) {
		}
	}
}
