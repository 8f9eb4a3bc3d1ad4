/*
 * A grey preset with a blue-grey background (123,132,141), white text, a dark blue tip accent,
 * white arrows and lines, and the default tip icon.
 */
package com.telravel.loadsofwords.themes;

import android.graphics.Color;

import com.telravel.loadsofwords.R;

public class GreyTheme extends ATheme {

	public GreyTheme() {
		key = "grey";
		backgroundColorR = 123;
		backgroundColorG = 132;
		backgroundColorB = 141;
		fontColor = Color.rgb(0xff, 0xff, 0xff);
		specialFontColor = Color.rgb(40, 61, 108);
		leftArrowResId = R.drawable.left_arrow_white;
		rightArrowResId = R.drawable.right_arrow_white;
		tipResId = R.drawable.tip;
		lineResId = R.drawable.line_white;
	}	
	
	
}
