/*
 * Builds a crossword of the given size off the main thread. If the static answer statistics in
 * Item are not loaded, it first reads them from ItemTable. On completion it stores the crossword
 * in GameState and tells the splash screen to proceed.
 */
package com.telravel.loadsofwords.task;

import android.os.AsyncTask;

import com.telravel.loadsofwords.SplashscreenActivity;
import com.telravel.loadsofwords.db.ItemTable;
import com.telravel.loadsofwords.gamestate.GameState;
import com.telravel.loadsofwords.model.Crossword;
import com.telravel.loadsofwords.model.CrosswordRandomizer;
import com.telravel.loadsofwords.model.Item;

public class CrosswordGeneratorAsyncTask extends AsyncTask<Void,Void, Crossword> {

	private SplashscreenActivity activity;
	private int size;
	
	public CrosswordGeneratorAsyncTask(SplashscreenActivity activity, int size) {
		this.activity = activity;
		this.size = size;
	}	
	
	
	@Override
	protected Crossword doInBackground(Void... params) {
		
		// A null LENGTH_COUNT is the sign that the statistics still need loading, so later runs
		// skip the database work.
		if(Item.LENGTH_COUNT==null) {
			
			ItemTable itemTable = new ItemTable(activity.getBaseContext());
			itemTable.open();
			
			Item.MAX_LENGTH = itemTable.getAnswerMaxLength();
			Item.MIN_LENGTH = itemTable.getAnswerMinLength();
			Item.TOTAL_COUNT = itemTable.getTotalCount();
			
			// This keeps the item count for each answer length from 0 to 19.
			Item.LENGTH_COUNT = new int[20];
			for(int i=0; i<Item.LENGTH_COUNT.length; i++) {
				Item.LENGTH_COUNT[i] = itemTable.getLengthCount(i);
			}
			
			itemTable.close();
		}

		return CrosswordRandomizer.create(activity.getBaseContext(), size, true);	
	}
	
	@Override
	protected void onPostExecute(Crossword crossword) {
		
		// onPostExecute runs on the main thread, so the crossword is stored before
		// proceedToCrossword reads the game state.
		GameState.setCrossword(crossword);
			
		activity.proceedToCrossword();
		
	}
	
}
