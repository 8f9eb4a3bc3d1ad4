package com.telravel.loadsofwords.model;

/**
 * A cell of the crossword grid, x along a row and y down a column.
 */
public class Position {
	public int x;
	public int y;
	
	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
