package com.elritix.defragger;

/**
 * One block of a board: its type, and whether the player's head or a body segment lies on it.
 */
public class Square {

	public enum Type {
		Fragmented, Defragmented, Corrupted, Food
	}

	private Type _type;
	private boolean _isHead, _isTail;

	public Square(Type type) {
		_type = type;
	}

	public Type getType() {
		return _type;
	}

	public void setType(Type type) {
		_type = type;
	}

	public boolean isHead() {
		return _isHead;
	}

	public void setIsHead(boolean isHead) {
		_isHead = isHead;
	}

	public boolean isTail() {
		return _isTail;
	}

	public void setIsTail(boolean isTail) {
		_isTail = isTail;
	}
}
