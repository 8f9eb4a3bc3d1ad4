/*
 * A black preset with a pure black background, white text, a light-grey accent for the tip, white
 * arrows and lines, and the black tip icon.
 */
package com.telravel.loadsofwords.themes;

import android.graphics.Color;

import com.telravel.loadsofwords.R;

public class BlackTheme extends ATheme {

	public BlackTheme() {
		key = "black";
		backgroundColorR = 0;
		backgroundColorG = 0;
		backgroundColorB = 0;
		fontColor = Color.rgb(0xff,0xff,0xff);
		specialFontColor = Color.rgb(168,168,170);
		leftArrowResId = R.drawable.left_arrow_white;
		rightArrowResId = R.drawable.right_arrow_white;
		tipResId = R.drawable.tip_black;
		lineResId = R.drawable.line_white;
	}	
	
	
}
