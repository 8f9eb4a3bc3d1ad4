package com.telravel.loadsofwords;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static OpenGL state shared by the renderer, GameState.draw and the blocks: the shader program,
 * the batch buffers of each slot (0 the board, 1 the overlay), the unit rectangle and the texture
 * atlas with its coordinates.
 */
public class GLProgram {
	// Shader program and the locations of its inputs
	public static int program;
	public static int GL_vPosition;
	public static int GL_aTexCoordinate;
	public static int GL_aColor;
	public static int GL_uMVPMatrix;
	
	/**
	 * Rectangles each slot can batch. The board holds at most 19x19 tiles, each with its sprite, a
	 * number of up to 3 chars and a letter, plus the prompt and the score messages; the overlay
	 * holds the summary or a multiplier notification. Index values stay below 2500*4.
	 */
	private static final int[] MAX_RECTANGLES = {2500, 500};
	
	// Batch data, 9 floats (xyz, uv, rgba) per vertex and 4 vertices, 6 indices per rectangle.
	// GameState.draw sizes its direct buffers from these arrays once, so they never change size.
	public static final float[][] vbo = {new float[MAX_RECTANGLES[0] * 4 * 9], new float[MAX_RECTANGLES[1] * 4 * 9]};
	public static final short[][] ibo = {new short[MAX_RECTANGLES[0] * 6], new short[MAX_RECTANGLES[1] * 6]};
	public static final FloatBuffer[] vertexBufferObject = new FloatBuffer[2];
	public static final ShortBuffer[] indexBufferObject = new ShortBuffer[2];
	public static final int[] arrayBufferHandle = new int[2];
	public static final int[] elementsArrayBufferHandle = new int[2];
	public static final int[] textureHandle = new int[1];
	
	// Rectangles loaded into the current batch
	public static int modelIndex;
	
	/**
	 * Unit rectangle [0; 1]x[0; 1] at z 0, from the bottom-left corner counter-clockwise.
	 */
	public static final float[] _VERTEXES_RECTANGLE = {
		0f, 0f, 0f,
		1f, 0f, 0f,
		1f, 1f, 0f,
		0f, 1f, 0f
	};
	public static final short[] _INDEXES_RECTANGLE = {0, 1, 2, 0, 2, 3};
	
	/*
	 * Atlas layout: a top row of 64x64 sprite cells, then glyph cells of 32x64 (the 1:2 shape of
	 * CharBlock), 16 to a row.
	 */
	private static final int ATLAS_WIDTH = 512;
	private static final int ATLAS_HEIGHT = 1024;
	private static final int SPRITE_SIZE = 64;
	private static final int GLYPH_WIDTH = 32;
	private static final int GLYPH_HEIGHT = 64;
	private static final int GLYPHS_PER_ROW = ATLAS_WIDTH / GLYPH_WIDTH;
	// Solid sprites are sampled this far inside their cell so filtering never reaches a neighbour.
	private static final int SPRITE_INSET = 2;
	
	// Sprite texture coordinates, fixed by the layout, so blocks built before the GL set-up have them
	public static final float[] _COORDS_TEXTURE_TILE = spriteCoords(0);
	public static final float[] _COORDS_TEXTURE_NOTIFICATION_CENTER = spriteCoords(1);
	public static final float[] _COORDS_TEXTURE_NOTIFICATION_TOP = spriteCoords(2);
	public static final float[] _COORDS_TEXTURE_NOTIFICATION_BOTTOM = spriteCoords(3);
	public static final float[] _COORDS_TEXTURE_MULT = spriteCoords(4);
	public static final float[] _COORDS_TEXTURE_ACCENT = spriteCoords(5);
	public static final float[] _COORDS_TEXTURE_OK = spriteCoords(6);
	
	// Colours of the sprite cells, in the same order; blocks tint them with their own colour
	private static final int ACCENT_COLOR = Color.rgb(0, 152, 171);
	private static final int[] SPRITE_COLORS = {Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, ACCENT_COLOR, ACCENT_COLOR, Color.rgb(119, 184, 0)};
	
	/**
	 * Characters drawn whatever the strings hold: digits, the multiplier and score signs, the
	 * prompt and what formatted numbers use.
	 */
	private static final String BASE_CHARS = "0123456789X+_%.,:-()/ ";
	
	/**
	 * Strings the board draws as text, read for the characters they use.
	 */
	private static final int[] TEXT_STRING_IDS = {
		R.string.allowed_chars,
		R.string.crossword_solved,
		R.string.highest_multiplier,
		R.string.highest_score,
		R.string.score_earned,
		R.string.bonus,
		R.string.multiplier_title,
		R.string.multplier_x_3,
		R.string.multplier_x_10,
		R.string.multplier_x_25,
		R.string.multplier_x_50,
		R.string.multplier_x_100
	};
	
	// Index into _COORDS_TEXTURE_CHARS of each character; both are set together once the atlas is built
	public static HashMap<Character, Integer> charMap;
	public static float[][] _COORDS_TEXTURE_CHARS;
	
	private static final String VERTEX_SHADER =
		"uniform mat4 uMVPMatrix;" +
		"attribute vec4 vPosition;" +
		"attribute vec2 aTexCoordinate;" +
		"attribute vec4 aColor;" +
		"varying vec2 vTexCoordinate;" +
		"varying vec4 vColor;" +
		"void main() {" +
		"  vTexCoordinate = aTexCoordinate;" +
		"  vColor = aColor;" +
		"  gl_Position = uMVPMatrix * vPosition;" +
		"}";
	
	// Fully transparent texels are dropped so they leave the depth buffer alone.
	private static final String FRAGMENT_SHADER =
		"precision mediump float;" +
		"uniform sampler2D uTexture;" +
		"varying vec2 vTexCoordinate;" +
		"varying vec4 vColor;" +
		"void main() {" +
		"  gl_FragColor = texture2D(uTexture, vTexCoordinate) * vColor;" +
		"  if (gl_FragColor.a < 0.01) discard;" +
		"}";
	
	/**
	 * Sets up the program, the buffer handles, blending and the texture atlas. Must run on the GL
	 * thread once its context exists (each time the surface is created).
	 * @param context used to read the strings whose characters the atlas draws
	 */
	public static void initialize(Context context) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		GLES20.glUseProgram(program);
		GL_uMVPMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
		
		GLES20.glGenBuffers(2, arrayBufferHandle, 0);
		GLES20.glGenBuffers(2, elementsArrayBufferHandle, 0);
		
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		
		loadTexture(context);
	}
	
	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
	
	/**
	 * Draws the atlas (solid sprites, the OK button and one glyph cell per character in
	 * Typeface.DEFAULT), uploads it and fills charMap.
	 */
	private static void loadTexture(Context context) {
		StringBuilder text = new StringBuilder(BASE_CHARS);
		for (int i = 0; i < TEXT_STRING_IDS.length; i++) {
			text.append(context.getString(TEXT_STRING_IDS[i]));
		}
		
		Bitmap atlas = Bitmap.createBitmap(ATLAS_WIDTH, ATLAS_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(atlas);
		Paint paint = new Paint();
		for (int i = 0; i < SPRITE_COLORS.length; i++) {
			paint.setColor(SPRITE_COLORS[i]);
			canvas.drawRect(i * SPRITE_SIZE, 0, (i + 1) * SPRITE_SIZE, SPRITE_SIZE, paint);
		}
		
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextAlign(Paint.Align.CENTER);
		drawText(canvas, paint, "OK", 6 * SPRITE_SIZE, 0, SPRITE_SIZE, SPRITE_SIZE, 0.5f);
		
		HashMap<Character, Integer> map = new HashMap<Character, Integer>();
		ArrayList<float[]> coords = new ArrayList<float[]>();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (map.containsKey(c)) continue;
			int index = map.size();
			int x = index % GLYPHS_PER_ROW * GLYPH_WIDTH;
			int y = SPRITE_SIZE + index / GLYPHS_PER_ROW * GLYPH_HEIGHT;
			drawText(canvas, paint, String.valueOf(c), x, y, GLYPH_WIDTH, GLYPH_HEIGHT, 0.7f);
			map.put(c, index);
			coords.add(textureCoords(x, y, GLYPH_WIDTH, GLYPH_HEIGHT));
		}
		
		GLES20.glGenTextures(1, textureHandle, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, atlas, 0);
		atlas.recycle();
		
		// CharBlock reads both under this lock
		synchronized (GLProgram.class) {
			_COORDS_TEXTURE_CHARS = coords.toArray(new float[coords.size()][]);
			charMap = map;
		}
	}
	
	/**
	 * Draws the text centred in the cell, its height the given share of the cell's, squeezed
	 * horizontally to keep a margin inside the cell.
	 */
	private static void drawText(Canvas canvas, Paint paint, String text, int x, int y, int width, int height, float size) {
		paint.setTextScaleX(1f);
		paint.setTextSize(height * size);
		float textWidth = paint.measureText(text);
		if (textWidth > width * 0.875f) {
			paint.setTextScaleX(width * 0.875f / textWidth);
		}
		float baseline = y + (height - (paint.descent() - paint.ascent())) / 2f - paint.ascent();
		canvas.drawText(text, x + width / 2f, baseline, paint);
	}
	
	private static float[] spriteCoords(int index) {
		return textureCoords(index * SPRITE_SIZE + SPRITE_INSET, SPRITE_INSET, SPRITE_SIZE - 2 * SPRITE_INSET, SPRITE_SIZE - 2 * SPRITE_INSET);
	}
	
	/**
	 * Texture coordinates of an atlas region, per vertex in the order of _VERTEXES_RECTANGLE. The
	 * bitmap's top row is at v 0, so the rectangle's bottom takes the region's larger v.
	 */
	private static float[] textureCoords(int x, int y, int width, int height) {
		float u0 = (float) x / ATLAS_WIDTH;
		float u1 = (float) (x + width) / ATLAS_WIDTH;
		float v0 = (float) y / ATLAS_HEIGHT;
		float v1 = (float) (y + height) / ATLAS_HEIGHT;
		return new float[]{u0, v1, u1, v1, u1, v0, u0, v0};
	}
}
