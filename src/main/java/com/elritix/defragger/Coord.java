package com.elritix.defragger;

/**
 * A column and row on a board.
 */
public class Coord {

	public int x, y;

	public Coord(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
