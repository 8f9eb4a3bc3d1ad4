/*
 * A beige preset with a brown-grey background (140,131,122), white text and lines, a darker accent
 * for the tip text, white arrows and the black tip icon.
 */
package com.telravel.loadsofwords.themes;

import android.graphics.Color;

import com.telravel.loadsofwords.R;

public class BeigeTheme extends ATheme {

	public BeigeTheme() {
		key = "beige";
		backgroundColorR = 140;
		backgroundColorG = 131;
		backgroundColorB = 122;
		fontColor = Color.rgb(0xff, 0xff, 0xff);
		specialFontColor = Color.rgb(104, 97, 88);
		leftArrowResId = R.drawable.left_arrow_white;
		rightArrowResId = R.drawable.right_arrow_white;
		tipResId = R.drawable.tip_black;
		lineResId = R.drawable.line_white;
	}	
	
	
}
