/*
 * Immutable pair of a keyboard height and an orientation code. greaterThan and equals compare
 * heights only when the orientations match, so heights from different orientations never count as
 * greater or equal.
 */
package de.welvelia.calctape.editor;

/**
 * Store keyboard height according to orientation.
 */
public class KeyboardHeight {
	
	public final int height;
	public final int orientation;

	public KeyboardHeight( int h, int o ){
		height = h;
		orientation = o;
	}

	public boolean greaterThan( KeyboardHeight rhs){
		return orientation == rhs.orientation && height > rhs.height;
	}

	public boolean equals( KeyboardHeight rhs){
		return orientation == rhs.orientation && height == rhs.height;
	}

	public String toString(){
		return "h:" + height + "; o=" + orientation;
	}
}
