/*
 * Builds a notification announcing a score multiplier: a central panel sprite with top and bottom
 * caps, a badge showing the value, a title, and a comment chosen by the value. The block fades in,
 * holds during a 1500 time effect and then fades out, with each step started by the previous
 * step's finish handler. Its reported size is the central panel's.
 */
package com.telravel.loadsofwords.gameblock;

import com.telravel.loadsofwords.GLProgram;
import com.telravel.loadsofwords.R;
import com.telravel.loadsofwords.gamestate.GameInput;

/**
 * Notification on applying a multiplier
 *
 */
public class MultiplierNotificationBlock extends AEffectBlock {
	private SpriteBlock notification;
	private SpriteBlock top;
	private SpriteBlock bottom;
	private SpriteBlock multiplierContainer;
	private StringBlock multiplier;
	private StringBlock title;
	private StringBlock comment;
	/**
	 * Values other than 10, 25, 50 and 100 fall back to the x3 comment text.
	 */
	public MultiplierNotificationBlock(AGameBlock parent, int multiplier) {
		super(parent);
		this.color = new float[]{1f, 1f, 1f, 1f};
		
		notification = new SpriteBlock(this, 0, GLProgram._COORDS_TEXTURE_NOTIFICATION_CENTER);
		addChildBlock(notification);
		notification.setDims(1, 0.3f);
		
		notification.setPosition(POSITION_CENTER);
		
		top = new SpriteBlock(notification, 0, GLProgram._COORDS_TEXTURE_NOTIFICATION_TOP);
		notification.addChildBlock(top);
		top.setDims(1, 0.1425f);
		// The offsets of 0.1425 equal each cap's height.
		top.setPosition(POSITION_TOP, 0, 0, 0, -0.1425f);
		
		bottom = new SpriteBlock(notification, 0, GLProgram._COORDS_TEXTURE_NOTIFICATION_BOTTOM);
		notification.addChildBlock(bottom);
		bottom.setDims(1, 0.1425f);
		bottom.setPosition(POSITION_BOTTOM, 0, 0, -0.1425f, 0);
		
		multiplierContainer = new SpriteBlock(notification, 0, GLProgram._COORDS_TEXTURE_MULT);
		notification.addChildBlock(multiplierContainer);
		multiplierContainer.setDims(0.45f, 0.39854753f);
		multiplierContainer.setPosition(POSITION_LEFT, 0.05f, 0, 0, 0);
		
		// Badge text is X followed by the value, so 25 shows X25.
		this.multiplier = new StringBlock(multiplierContainer, "X"+multiplier, 0.6f, new float[]{1f, 1f, 1f, 1f});
		multiplierContainer.addChildBlock(this.multiplier);
		this.multiplier.setPosition(POSITION_CENTER, -0.04f, 0, 0, 0);
		
		// Strings come from Android resources through GameInput.activity, which must be set before
		// this constructor runs.
		title = new StringBlock(notification, GameInput.activity.getString(R.string.multiplier_title), 0.23f, new float[]{0f, 0.5961f, 0.6706f, 1});
		notification.addChildBlock(title);
		title.setPosition(POSITION_LEFT, 0.4f, 0, 0.06f, 0);
		
		String commentValue;
		switch (multiplier) {
		case 10:
			commentValue = GameInput.activity.getString(R.string.multplier_x_10);
			break;
		case 25:
			commentValue = GameInput.activity.getString(R.string.multplier_x_25);
			break;
		case 50:
			commentValue = GameInput.activity.getString(R.string.multplier_x_50);
			break;
		case 100:
			commentValue = GameInput.activity.getString(R.string.multplier_x_100);
			break;
		default:
			commentValue = GameInput.activity.getString(R.string.multplier_x_3);
			break;
		}
		comment = new StringBlock(notification, commentValue, 0.322f, new float[]{0.6039f, 0.6078f, 0.6157f, 1});
		notification.addChildBlock(comment);
		comment.setPosition(POSITION_LEFT, 0.4f, 0, 0, 0.01f);
		
		// Alpha, index 3 of the RGBA color, starts at 0 so the fade-in below begins invisible.
		setColor(3, 0, true);
		
		// When the fade-in finishes, this handler installs a time handler and starts a 1500 wait;
		// when that ends, a 1000 fade of alpha to 0 starts.
		this.colEffectAHandler = new IGameBlockEffectHandler() {
			
			@Override
			public void onEffectStart(AEffectBlock owner) {
			}
			
			@Override
			public void onEffectFinish(AEffectBlock owner) {
				owner.timeEffectHandler = new IGameBlockEffectHandler() {
					
					@Override
					public void onEffectStart(AEffectBlock owner) {
					}
					
					@Override
					public void onEffectFinish(AEffectBlock owner) {
						owner.startColorEffectA(0, 1000, true);
					}
				};
				owner.startTimeEffect(1500);
			}
		};
		startColorEffectA(1, 1000, true);
	
	}

	/**
	 * Draws nothing itself; the child sprites and strings carry the visuals.
	 */
	@Override
	public void loadSelfBatchRender(float[] vbo, short[] ibo) {
	}

	@Override
	public void updateSelf(long time) {
	}

	/**
	 * Reports the central panel's size, 1 by 0.3, ignoring the caps and the badge.
	 */
	@Override
	public float getWidth() {
		return notification.getWidth();
	}

	@Override
	public float getHeight() {
		return notification.getHeight();
	}

}
