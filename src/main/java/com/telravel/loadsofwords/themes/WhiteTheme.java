/*
 * The white theme is the default for unknown keys in getTheme. It uses a white background, black
 * text, a dark blue tip accent and the plain drawables.
 */
package com.telravel.loadsofwords.themes;

import android.graphics.Color;

import com.telravel.loadsofwords.R;

public class WhiteTheme extends ATheme {

	public WhiteTheme() {
		key = "white";
		backgroundColorR = 0xff;
		backgroundColorG = 0xff;
		backgroundColorB = 0xff;
		fontColor = Color.rgb(0, 0, 0);
		specialFontColor = Color.rgb(41, 62, 107);
		leftArrowResId = R.drawable.left_arrow;
		rightArrowResId = R.drawable.right_arrow;
		tipResId = R.drawable.tip;
		lineResId = R.drawable.line;
	}	
	
	
}
