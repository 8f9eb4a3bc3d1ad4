/*
 * Loads the answer length range, the total item count and the per-length counts from ItemTable
 * into Item's static fields on a background thread. It then moves the splash screen to the main
 * menu. Unlike the crossword task, it reloads every time it runs.
 */
package com.telravel.loadsofwords.task;

import android.os.AsyncTask;

import com.telravel.loadsofwords.SplashscreenActivity;
import com.telravel.loadsofwords.db.ItemTable;
import com.telravel.loadsofwords.model.Item;

public class DBInitializationAsyncTask extends AsyncTask<Void,Void, Void> {

	private SplashscreenActivity activity;
	
	public DBInitializationAsyncTask(SplashscreenActivity activity) {
		this.activity = activity;
	}	
	
	
	@Override
	protected Void doInBackground(Void... params) {
		
		ItemTable itemTable = new ItemTable(activity.getBaseContext());
		itemTable.open();
		
		Item.MAX_LENGTH = itemTable.getAnswerMaxLength();
		Item.MIN_LENGTH = itemTable.getAnswerMinLength();
		Item.TOTAL_COUNT = itemTable.getTotalCount();
		
		// Lengths 0 to 19 are queried one by one.
		Item.LENGTH_COUNT = new int[20];
		for(int i=0; i<Item.LENGTH_COUNT.length; i++) {
			Item.LENGTH_COUNT[i] = itemTable.getLengthCount(i);
		}
		
		itemTable.close();
		return null;	
	}
	
	@Override
	protected void onPostExecute(Void result) {
			
		activity.proceedToMainMenu();
		
	}
	
}
