/*
 * A navy preset with a dark blue background (28,53,94), white text, a grey-blue tip accent, grey
 * arrows and tip icon, and white lines.
 */
package com.telravel.loadsofwords.themes;

import android.graphics.Color;

import com.telravel.loadsofwords.R;

public class NavyTheme extends ATheme {

	public NavyTheme() {
		key = "navy";
		backgroundColorR = 28;
		backgroundColorG = 53;
		backgroundColorB = 94;
		fontColor = Color.rgb(0xff, 0xff, 0xff);
		specialFontColor = Color.rgb(124,132,146);
		leftArrowResId = R.drawable.left_arrow_grey;
		rightArrowResId = R.drawable.right_arrow_grey;
		tipResId = R.drawable.tip_grey;
		lineResId = R.drawable.line_white;
	}	
	
	
}
