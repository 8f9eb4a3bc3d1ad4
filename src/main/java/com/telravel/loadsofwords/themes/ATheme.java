/*
 * Base class for crossword colour themes. Each subclass constructor fills the public fields,
 * getTheme maps a key to a subclass, and getRandomKey picks a key from the crossword_theme_values
 * resource. applyTheme copies the text colours and drawables into views of CrosswordActivity and
 * writes the background colour into that activity's static renderer fields.
 */
package com.telravel.loadsofwords.themes;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.telravel.loadsofwords.CrosswordActivity;
import com.telravel.loadsofwords.R;

import java.util.Random;

public abstract class ATheme {
	
	/**
	 * This identifies the theme and matches the strings tested in getTheme.
	 */
	public String key;	
	/**
	 * The background is kept as three 0-255 channels, not one packed colour, because applyTheme
	 * passes them to separate renderer fields and to Color.argb.
	 */
	public int backgroundColorR;
	public int backgroundColorG;
	public int backgroundColorB;
	public int fontColor;
	public int specialFontColor;
	public int tipResId;
	public int lineResId;
	public int leftArrowResId;
	public int rightArrowResId;
	
	/**
	 * findViewById only finds these views once the activity's layout is set, so calling this
	 * earlier fails on a null view.
	 */
	public void applyTheme(CrosswordActivity activity) {
		
		((TextView)activity.findViewById(R.id.textItemQuestion)).setTextColor(fontColor);
		
		((TextView)activity.findViewById(R.id.textScoreValue)).setTextColor(fontColor);
		((TextView)activity.findViewById(R.id.textScoreLabel)).setTextColor(fontColor);
		
		((TextView)activity.findViewById(R.id.textMultiplierValue)).setTextColor(fontColor);
		((TextView)activity.findViewById(R.id.textMultiplierLabel)).setTextColor(fontColor);
		
		((TextView)activity.findViewById(R.id.textTipPrefix)).setTextColor(fontColor);
		((TextView)activity.findViewById(R.id.textTip)).setTextColor(specialFontColor);
		
		((ImageView)activity.findViewById(R.id.imgCrosswordLine1)).setImageResource(lineResId);
		((ImageView)activity.findViewById(R.id.imgCrosswordLine2)).setImageResource(lineResId);
		
		((ImageView)activity.findViewById(R.id.ibHint)).setImageResource(tipResId);
		((ImageView)activity.findViewById(R.id.ibPreviousItem)).setImageResource(leftArrowResId);
		((ImageView)activity.findViewById(R.id.ibNextItem)).setImageResource(rightArrowResId);
		
		
		// These are static fields, so the colour outlives this activity instance and stays until
		// another theme is applied.
		CrosswordActivity.rendererBackgroundColorR = backgroundColorR;
		CrosswordActivity.rendererBackgroundColorG = backgroundColorG;
		CrosswordActivity.rendererBackgroundColorB = backgroundColorB;
		
		
		// An alpha of 0x88 (136 of 255) makes the bars about 53% opaque over the background.
		activity.findViewById(R.id.itemBar).setBackgroundColor(
				Color.argb(0x88, backgroundColorR, backgroundColorG, backgroundColorB));
		activity.findViewById(R.id.scoreBar).setBackgroundColor(
				Color.argb(0x88, backgroundColorR, backgroundColorG, backgroundColorB));
		activity.findViewById(R.id.tipsBar).setBackgroundColor(
				Color.argb(0x88, backgroundColorR, backgroundColorG, backgroundColorB));
		
	}
	
	

	/**
	 * This picks uniformly from the resource array. An empty array makes nextInt(0) throw.
	 */
	public static String getRandomKey(Context context) {
		String[] themes = context.getResources().getStringArray(R.array.crossword_theme_values);
		Random rnd = new Random();
		return themes[rnd.nextInt(themes.length)];
	}
	
	/**
	 * Any unmatched key, including "white", falls back to WhiteTheme, and a null key throws.
	 */
	public static ATheme getTheme(String theme) {
		
		return 
			theme.equals("beige")?new BeigeTheme():
			theme.equals("black")?new BlackTheme():
			theme.equals("grey")?new GreyTheme():
			theme.equals("navy")?new NavyTheme():
			theme.equals("sea")?new SeaTheme():
			new WhiteTheme();

	}
	
}
