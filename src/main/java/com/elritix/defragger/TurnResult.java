/*
 * Bundles the outcome of one turn (points, combo, multiplier, removed block coordinates and two
 * progress fractions) into public fields filled once by the constructor.
 */
package com.elritix.defragger;

import com.badlogic.gdx.utils.Array;

public class TurnResult {

	public int points;
    public int comboCount;
    public boolean isFixed;
    public boolean isRed;
    
    public Square.Type type;
    
    public int multiplier;
    
    public Array<Coord> removedBlocks;
    
    public float multiplierProgress, highscoreProgress;
    
    /**
     * Stores removedBlocks by reference, so later changes to that Array show through this result.
     */
    public TurnResult(int points, int combo, boolean isFixed, boolean isRed, Square.Type type, int multiplier, Array<Coord> removedBlocks, float multProg, float highProg) {
        this.points = points;
        this.comboCount = combo;
        this.isFixed = isFixed;
        this.isRed = isRed;
        this.type = type;
        this.multiplier = multiplier;
        this.removedBlocks = removedBlocks;
        this.multiplierProgress = multProg;
        this.highscoreProgress = highProg;
    }
	
	
}
