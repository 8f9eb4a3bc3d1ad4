/*
 * A sea preset with a teal background (35,96,117), white text, a pale blue tip accent, white
 * arrows and lines, and the default tip icon.
 */
package com.telravel.loadsofwords.themes;

import android.graphics.Color;

import com.telravel.loadsofwords.R;

public class SeaTheme extends ATheme {

	public SeaTheme() {
		key = "sea";
		backgroundColorR = 35;
		backgroundColorG = 96;
		backgroundColorB = 117;
		fontColor = Color.rgb(0xff, 0xff, 0xff);
		specialFontColor = Color.rgb(123,166,187);
		leftArrowResId = R.drawable.left_arrow_white;
		rightArrowResId = R.drawable.right_arrow_white;
		tipResId = R.drawable.tip;
		lineResId = R.drawable.line_white;
	}	
	
	
}
