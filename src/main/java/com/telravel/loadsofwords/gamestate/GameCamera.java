/*
 * Keeps the board camera as shared static state: a pan position, a zoom factor, frustum bounds,
 * and two timed animations. Swipe and pinch input change position and zoom directly, but only
 * while GameInput.acceptsInput is true. moveCamera and changeViewScale only record a start time
 * and a target, so update must be called every frame with an uptimeMillis time to move values
 * toward them. setViewCamera builds the look-at matrix from the current position and zoom, and
 * getGLX/getGLY invert the same eye and frustum values to turn touch pixels into board
 * coordinates. width and height divide screen offsets, so they must hold the screen size before
 * any input is converted.
 */
package com.telravel.loadsofwords.gamestate;

import android.opengl.Matrix;
import android.os.SystemClock;

import com.telravel.loadsofwords.model.Crossword;
import com.telravel.loadsofwords.model.Tile;

/**
 * Manages all camera-related methods.
 * */
public class GameCamera {
    /* Screen size in pixels */
    public static int width;
    public static int height;

    /* The zoom level of the board */
    public static float viewScale = 0.2f;
    public final static float MIN_VIEW_SCALE = 0.2001f;
    public final static float MAX_VIEW_SCALE = 0.6f;

    /* The camera position */
    public static float viewPositionX = 0f;
    public static float viewPositionY = 0f;

    // The eye position of the camera
    public static float eyeX;
    public static float eyeY;
    public static float eyeZ;

    private static float centerX;
    private static float centerY;
    private static float centerZ;

    private static float upX;
    private static float upY;
    private static float upZ;

    public static float near;
    public static float far;
    public static float left;
    public static float right;
    public static float top;
    public static float bottom;

    public static boolean isPortraitMode = false;

    /* Camera variables */
    public static boolean isCameraMoved = false;

    public static boolean cameraMoves = false;
    public static long cameraMoveStartTime = 0;
    public static long cameraMoveLength = 0;
    public static float cameraMoveStartingX = 0;
    public static float cameraMoveStartingY = 0;
    public static float cameraMoveDestX = 0;
    public static float cameraMoveDestY = 0;

    public static boolean cameraViewScaleChanges = false;
    public static long cameraViewScaleStartTime = 0;
    public static long cameraViewScaleLength = 0;
    public static float cameraViewScaleStartValue = 0;
    public static float cameraViewScaleTargetValue = 0;

    /**
     * Centers the camera to the view.
     */
    public static void setViewCamera(float[] viewMatrix) {
        eyeX = viewPositionX;
        eyeY = viewPositionY;
        // Zoom is done by distance: viewScale 0.2 puts the eye at z=15 and 0.6 at z=5, so a larger
        // viewScale brings the camera closer to the board. The center shares the eye's x and y, so
        // the camera looks straight down -Z.
        eyeZ = 3f / viewScale;

        centerX = viewPositionX;
        centerY = viewPositionY;
        centerZ = -5.0f;

        upX = 0.0f;
        upY = 1.0f;
        upZ = 0.0f;

        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    /**
     * Fixed camera for the orthographic view.
     */
    public static void setOrthoViewCamera(float[] viewMatrix) {
        // Ignores pan and zoom: eye at z=1 looking at the origin with +Y up.
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 1.0f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }

    /**
     * Zooms the board (possible through pinch).
     */
    public static void viewScaleInput(float scale) {
        if (GameInput.acceptsInput) {
            // Clamps a pinch value, so 0.1 becomes 0.2001 and 0.8 becomes 0.6. The initial 0.2
            // lies just under this floor, so the first pinch lifts it to at least 0.2001.
            viewScale = Math.max(MIN_VIEW_SCALE, Math.min(scale, MAX_VIEW_SCALE));
        }
    }

    /**
     * Moves camera based on swipe, only if allowed.
     */
    public static void moveCameraInput(float dx, float dy) {
        if (GameInput.acceptsInput) {
            // Cancels any timed move so update does not overwrite the drag on the next frame.
            cameraMoves = false;
            isCameraMoved = true;

            //Converting screen units to internal units
            viewPositionX -= dx / width * (right - left) * eyeZ;
            viewPositionY += dy / height * (top - bottom) * eyeZ;

            // Keep the camera within the board
            if (viewPositionX > 19) viewPositionX = 19;
            if (viewPositionY > 0) viewPositionY = 0;
            if (viewPositionX < 0) viewPositionX = 0;
            if (viewPositionY < -19) viewPositionY = -19;
        }
    }

    /**
     * Input into GL coordinates.
     */
    public static float getGLX(float x) {
        // Starts at the left edge of the visible area (eyeX minus half the visible width) and adds
        // the touch fraction, so x=0 maps to the left edge and x=width to the right edge. getGLY
        // uses bottom-top, which is negative, so larger screen y gives lower GL y.
        return eyeX - (right - left) * eyeZ / 2f + x / width * (right - left) * eyeZ;
    }
    public static float getGLY(float y) {
        return eyeY - (bottom - top) * eyeZ / 2f + y / height * (bottom - top) * eyeZ;
    }

    /**
     * Starts the movement of camera to given x/y position (by a set time).
     */
    public static void moveCamera(float x, float y, long length) {
        // The start time uses uptimeMillis, so the time passed to update must come from the same
        // clock.
        cameraMoveStartTime = SystemClock.uptimeMillis();
        cameraMoveStartingX = viewPositionX;
        cameraMoveStartingY = viewPositionY;
        cameraMoveLength = length;
        cameraMoveDestX = x;
        cameraMoveDestY = y;
        cameraMoves = true;
    }

    /**
     * Starts the changing of viewScale to given value (by a set time).
     */
    public static void changeViewScale(float value, long length) {
        cameraViewScaleStartTime = SystemClock.uptimeMillis();
        cameraViewScaleStartValue = viewScale;
        cameraViewScaleLength = length;
        cameraViewScaleTargetValue = value;
        cameraViewScaleChanges = true;
    }

    public static void zoomFullyOut(long length) {
        changeViewScale(MIN_VIEW_SCALE, length);
    }

    public static final int CAMERA_MOVE_TO_TILE_PERCENT_Y_OFFSET = 10;

    public static void moveCameraToTile(Tile tile, long length) {
        // The offset centres a smaller board inside the 19-unit area, and +0.5 aims at the tile's
        // centre. With dimension 15 the offset is 2, so tile (3,4) gives x=5.5 and y=-6.5, minus
        // the 10 percent shift.
        float offset = (19 - GameState.getCrossword().dimension) / 2f;
        float x = tile.x + 0.5f + offset;
        // Shifted down by 10 percent of the visible height
        float y = -tile.y - 0.5f - offset - CAMERA_MOVE_TO_TILE_PERCENT_Y_OFFSET / 100f * (top - bottom) * eyeZ;

        moveCamera(x, y, length);
    }

    public static void moveCameraToCrossword(Crossword crossword, long length) {
        // The target is fixed and does not use the crossword argument.
        float x = 9.5f;
        float y = -8.5f;

        moveCamera(x, y, length);
    }

    /**
     * Updates camera position and/or zoom if either are being changed.
     */
    public static void update(long time) {
        if (cameraMoves) {
            float multiplier = 1;

            // The fraction is elapsed time over length: length 1000 with 250 ms elapsed gives
            // 0.25, a quarter of the way. Once elapsed time passes length, the multiplier stays 1
            // and the flag clears, so the last frame lands exactly on the destination.
            if (time - cameraMoveStartTime <= cameraMoveLength)
                multiplier = (float) (time - cameraMoveStartTime) / cameraMoveLength; //linear progression
            else
                cameraMoves = false;

            viewPositionX = cameraMoveStartingX + (cameraMoveDestX - cameraMoveStartingX) * multiplier;
            viewPositionY = cameraMoveStartingY + (cameraMoveDestY - cameraMoveStartingY) * multiplier;
        }

        if (cameraViewScaleChanges) {
            float multiplier = 1;

            // Same linear scheme as the move above, applied to viewScale.
            if (time - cameraViewScaleStartTime <= cameraViewScaleLength)
                multiplier = (float) (time - cameraViewScaleStartTime) / cameraViewScaleLength; //linear progression
            else
                cameraViewScaleChanges = false;

            viewScale = cameraViewScaleStartValue + (cameraViewScaleTargetValue - cameraViewScaleStartValue) * multiplier;
        }
    }
}
