package com.telravel.loadsofwords.gameblock;

import com.telravel.loadsofwords.model.Crossword;
import com.telravel.loadsofwords.model.Item;
import com.telravel.loadsofwords.model.Tile;

/**
 * A block starting all crossword game elements: 
 * tiles (letter and non-letter) and puzzle prompt.
 */
public class CrosswordBlock extends AEffectBlock {
	
	// Object of the model that stores crossword data
	public Crossword crossword;
	// For showing which of the items are entered in the grid 
	public PromptBlock prompt;
	
	/**
	 * @param parent pointer to a parent block
	 * @param crosswordModel model to initialise blocks
	 */
	public CrosswordBlock(AGameBlock parent, Crossword crosswordModel) {
		super(parent);
		this.crossword = crosswordModel;
		// add tile playing field in the bottom layer
		for (int i = 0; i < crossword.tiles.length; i++) {
			for (int j = 0; j < crossword.tiles[i].length; j++) {
				// Cells are read as tiles[j][i] with both bounds taken from the same array, so the
				// grid must be square; null cells get no block.
				if (crosswordModel.tiles[j][i] != null) {
					TileBlock tileBlock = new TileBlock(this, crosswordModel.tiles[j][i]);
					addChildBlock(tileBlock);
				}
			}
		}
		
		// The prompt has no parent and is not among this block's children.
		prompt = new PromptBlock(null, 5f);
		prompt.relPosZ = 0.01f;
	}
	
	/**
	 * Raises every tile of the item to z 2 over 1000 ms, matching tiles by grid x and y. Children
	 * that are not TileBlocks, such as message strings, are skipped. Cost is item tiles times
	 * children.
	 */
	public synchronized void zoomIn(Item item) {
		for (int i = 0; i < item.tiles.length; i++) {
			for (int j = 0; j < children.size(); j++) {
				TileBlock tb;
				try {
					tb = (TileBlock)children.get(j);
				} catch (ClassCastException e) {
					continue;
				}
				if ((item.tiles[i].x == tb.tile.x)&&(item.tiles[i].y == tb.tile.y)) {
					tb.startPositionEffectZ(2f, 1000);
				}
			}
		}
	}

	/**
	 * Returns the item's tiles to z 0 over 1000 ms, matched as in zoomIn.
	 */
	public synchronized void zoomOut(Item item) {
		for (int i = 0; i < item.tiles.length; i++) {
			for (int j = 0; j < children.size(); j++) {
				TileBlock tb;
				try {
					tb = (TileBlock)children.get(j);
				} catch (ClassCastException e) {
					continue;
				}
				if ((item.tiles[i].x == tb.tile.x)&&(item.tiles[i].y == tb.tile.y)) {
					tb.startPositionEffectZ(0f, 1000);
				}
			}
		}
	}
	
	/**
	 * Shows string block on tile supplied or at top center if no tile is given,
	 * with specified color
	 * @param tile tile to attach to (can be null)
	 * @param message to display
	 * @param color color of the message
	 */
	public void showItemMessage(Tile tile, String message, float[] color) {
		// Without a tile the message sits at half the dimension in x and minus half in y. With a
		// tile it sits one off the tile's row, e.g. tile (3, 5) gives (3, -4).
		float offsetY = -crossword.dimension/2;
		float offsetX = crossword.dimension/2;
		if (tile != null) {
			offsetY = -tile.y + 1;
			offsetX = tile.x;
		}
		StringBlock messageBlock = new StringBlock(this, message, 4, color);
		messageBlock.setPosition(offsetX, offsetY, 3f);
		// Fades in to full alpha over 500 ms. This handler is then replaced by one that fades out
		// over 3500 ms and disposes the block, 4000 ms in total, matching the fivefold growth
		// below.
		messageBlock.colEffectAHandler = new IGameBlockEffectHandler() {
			
			@Override
			public void onEffectStart(AEffectBlock owner) {
			}
			
			@Override
			public void onEffectFinish(AEffectBlock owner) {
				owner.colEffectAHandler = new IGameBlockEffectHandler() {
					@Override
					public void onEffectStart(AEffectBlock owner) {
					}
					
					@Override
					public void onEffectFinish(AEffectBlock owner) {
						owner.dispose = true;
					}
				};
				owner.startColorEffectA(0f, 3500, true);
			}
		};
		messageBlock.startColorEffectA(1f, 500, true);
		messageBlock.startDimensionEffectWidth(messageBlock.getWidth() * 5f, 4000, true);
		messageBlock.startDimensionEffectHeight(messageBlock.getHeight() * 5f, 4000, true);
		addChildBlock(messageBlock);
	}
	
	/**
	 * Shows item message in green
	 * @param tile tile to attach to (can be null)
	 * @param message to display
	 */
	public void showItemMessage(Tile tile, String message) {
		// Opaque green, RGBA.
		this.showItemMessage(tile, message, new float[]{0.2f, 1f, 0.2f, 1f});
	}
	

	
	@Override
	public float getHeight() {
		// The grid is square, so width and height are both the dimension.
		return crossword.dimension;
	}

	@Override
	public float getWidth() {
		return crossword.dimension;
	}

	@Override
	public void updateSelf(long time) {						
	}

	@Override
	public void loadSelfBatchRender(float[] vbo, short[] ibo) {		
	}
}
