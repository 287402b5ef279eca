/*
 * Holds the grid of squares and the snake-like player for one game or for the animated menu
 * backdrop, and advances the game one move at a time. generateGameBoard or generateMenuBoard must
 * run first, since the constructor leaves every square null. processTurn moves the head, resolves
 * the square it lands on, shifts the body along a shared move list, grows it and may spawn food;
 * it returns null when the game is lost. Two helpers scan the grid on a background thread and
 * apply their change through Gdx.app.postRunnable, so that change lands on a later frame.
 */
package com.elritix.defragger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Board {

    /**
     * Total pixel span of one cell including its border; Constants.BUTTON_THEME_WIDTH is derived
     * from it.
     */
    public static int BLOCK_TOTAL_WIDTH = 40;
    /**
     * With the default border of 4 this gives 36.
     */
    public static int getBlockWidth() { return BLOCK_TOTAL_WIDTH - getBorderWidth(); }
    /**
     * Read from preferences on every call, falling back to 4 when nothing is stored.
     */
    public static int getBorderWidth() { return Gdx.app.getPreferences(Strings.PREFERENCES_NAME).getInteger(Strings.PREFS_BORDER_WIDTH, 4); }
    /**
     * Flushes at once so the new width persists.
     */
    public static void setBorderWidth(int width) { Preferences prefs = Gdx.app.getPreferences(Strings.PREFERENCES_NAME); prefs.putInteger(Strings.PREFS_BORDER_WIDTH, width); prefs.flush(); }
    public static final int INITIAL_PLAYER_SIZE = 4;
    public static final int COMBO_THRESHOLD = 3;
    public static final int POINTS_FRAGMENTED = 1;

    private int _boardSizeX, _boardSizeY;
    private Square[][] _squares;

    /**
     * _lastFood and _nextFood bracket the total score for the current food threshold;
     * _multiplierFromFood starts at 1 and rises by one per food eaten.
     */
    private int _lastFood, _nextFood, _multiplierFromFood;
    private double _nextFoodMultiplier;
    private int _highScore;

    private XORShiftRandom _random;

    // Start position of the player's head.
    private final int ITERATOR_STARTING_X = 10;
    private final int ITERATOR_STARTING_Y = 13;

    // Turns left until a random defragmented block on the board changes to fragmented.
    private int _defragmentedChangeCountdown;

    // Store the player's moves for when the character grows.
    private int _nextGrowth;
    /**
     * With a threshold of 1 the player grows by one block on every turn that eats a fragmented
     * block.
     */
    private final int GROWTH_THRESHOLD = 1;
    /**
     * Entry i is the move body block i makes next; entries shift back by one each turn, so every
     * block repeats the move of the block ahead of it.
     */
    private Array<Move> _moveList;
    /**
     * Index 0 is the head and the last entry is the end of the tail.
     */
    private Array<Coord> _player;

    public enum Move {
        Up, Down, Left, Right
    }

    /**
     * Set by move only when the head wraps past an edge; processTurn treats that turn like hitting
     * the tail and then clears it.
     */
    private boolean _borderCrossed;

    /**
     * Counts consecutive fragmented blocks eaten; any other outcome resets it to 1 and clears
     * _comboType.
     */
    private int _comboCount;
    private Square.Type _comboType;

    /**
     * Square of the corrupted block that ended the game; null until then.
     */
    private Coord _losingBlock;

    public Board(int boardSizeX, int boardSizeY) {
        _boardSizeX = boardSizeX;
        _boardSizeY = boardSizeY;
        _squares = new Square[_boardSizeX][_boardSizeY];
        _moveList = new Array<Move>();
        _player = new Array<Coord>();
        _random = new XORShiftRandom();
    }

    /**
     * Expects generateGameBoard to have run. Returns null when the head enters a corrupted square
     * outside special time, leaving the new move in the list and the head flag on that square.
     * Otherwise the TurnResult carries points, combo, food multiplier, any blocks cut off by food
     * and two progress ratios.
     */
    public TurnResult processTurn(Move move, int totalScore, boolean isSpecialTime) {
        int score = 0;
        boolean redEaten = false;
        boolean redFixed = false;
        Square.Type newHeadType;
        Array<Coord> eatenBlocks = null;

        // Add move to move list.
        _moveList.insert(0, move);

        // Save previous and new squares.
        Coord oldHead = _player.get(0);
        // Passing true lets a wrap at the edge set _borderCrossed for the checks below.
        Coord newHead = move(oldHead, _moveList.get(0), true);

        // Check if new head is fragmented or red.
        newHeadType = _squares[newHead.x][newHead.y].getType();

        // Change squares to show new head.
        _squares[oldHead.x][oldHead.y].setIsHead(false);
        _squares[newHead.x][newHead.y].setIsHead(true);

        if (newHeadType == Square.Type.Food) {
            // Food cuts the player in half.
            int loopMax = _player.size / 2;
            eatenBlocks = new Array<Coord>();
            _squares[newHead.x][newHead.y].setType(Square.Type.Defragmented);
            _comboType = null;
            _comboCount = 1;
            _multiplierFromFood++;

            // Remove the player's blocks from the end and collect them.
            for (int i = 1; i < loopMax; i++) {
                Coord c = _player.removeIndex(_player.size - 1);
                _squares[c.x][c.y].setIsTail(false);
                eatenBlocks.add(c);
            }
        } else if (newHeadType == Square.Type.Corrupted) {
            if (!isSpecialTime) {
                // Marks the old head as body, since the head flag has already moved onto the
                // losing square.
                _squares[oldHead.x][oldHead.y].setIsTail(true);
                _losingBlock = new Coord(newHead.x, newHead.y);
                return null;
            } else {
                // Eat the red block.
                _squares[newHead.x][newHead.y].setType(Square.Type.Defragmented);
                redFixed = true;
            }
        } else if (_squares[newHead.x][newHead.y].isTail() || _borderCrossed){
            if (!isSpecialTime) {
                _squares[newHead.x][newHead.y].setType(Square.Type.Corrupted);
                _comboType = null;
                _comboCount = 1;
                redEaten = true;
            }
        } else if (newHeadType == Square.Type.Fragmented) {
            // Eat the fragmented block.
            _squares[newHead.x][newHead.y].setType(Square.Type.Defragmented);
            if (_comboType == Square.Type.Fragmented) {
                _comboCount++;
            } else {
                _comboType = Square.Type.Fragmented;
                _comboCount = 1;
            }
            score += POINTS_FRAGMENTED;
            _nextGrowth++;
        } else if (newHeadType == Square.Type.Defragmented) {
            _comboType = null;
            _comboCount = 1;
        }
        _borderCrossed = false;

        // Regenerate defragmented blocks.
        _defragmentedChangeCountdown--;
        if (_defragmentedChangeCountdown <= 0) {
            generateNewDefragmentedCountdown();
            changeRandomDefragmentedToFragmented();
        }

        // Move the body.
        Coord oldTail = new Coord(_player.get(_player.size - 1).x, _player.get(_player.size - 1).y);
        Move oldTailMove = _moveList.get(_moveList.size - 1);
        _squares[oldTail.x][oldTail.y].setIsTail(false);
        // Dropping the last move after the insert at the front leaves entry i holding the move
        // block i-1 made on the previous turn.
        _moveList.removeIndex(_moveList.size - 1);

        _player.set(0, newHead);

        // Each body block steps from its own stored position rather than copying the block ahead.
        for (int i = 1; i < _player.size; i++) {
            Coord c = move(_player.get(i), _moveList.get(i), false);
            _player.set(i, c);
            _squares[c.x][c.y].setIsTail(true);
        }

        // Growth re-attaches the saved end square and its move at the back, keeping the move list
        // aligned with the new block.
        if (_nextGrowth >= GROWTH_THRESHOLD) {
            _player.add(oldTail);
            _moveList.add(oldTailMove);
            _squares[oldTail.x][oldTail.y].setIsTail(true);
            _nextGrowth = 0;
        }

        // Check that the Total Score has reached the food threshold. Changes a random block to food.
        if (totalScore > _nextFood) {
            _lastFood = _nextFood;
            _nextFood += Constants.FOOD_THRESHOLD * _nextFoodMultiplier;
            _nextFoodMultiplier += Constants.FOOD_THRESHOLD_MULTIPLIER_INCREMENT;

            changeRandomBlockToFood();
        }

        // Fraction of the way from the last food threshold to the next: a total of 200 between 100
        // and 300 gives 0.5.
        float foodProgress = (float)(totalScore - _lastFood) / (_nextFood - _lastFood);
        // Ratio of the total to the high score read when the board was generated.
        float highProgress = (float)totalScore / _highScore;
        return new TurnResult(score, _comboCount, redFixed, redEaten, newHeadType, _multiplierFromFood, eatenBlocks, foodProgress, highProgress);
    }

    // Returns the new square the player is on.
    private Coord move(Coord square, Move move, boolean isHead) {
        Coord newSquare = new Coord(square.x, square.y);
        if (move != null) {
            switch (move) {
                case Up:
                    newSquare.y--;
                    if (newSquare.y < 0) {
                        newSquare.y = _boardSizeY - 1;
                        if (isHead)
                            _borderCrossed = true;
                    }
                    break;
                case Down:
                    newSquare.y++;
                    if (newSquare.y >= _boardSizeY) {
                        newSquare.y = 0;
                        if (isHead)
                            _borderCrossed = true;
                    }
                    break;
                case Left:
                    newSquare.x--;
                    if (newSquare.x < 0) {
                        newSquare.x = _boardSizeX - 1;
                        if (isHead)
                            _borderCrossed = true;
                    }
                    break;
                case Right:
                    newSquare.x++;
                    if (newSquare.x >= _boardSizeX) {
                        newSquare.x = 0;
                        if (isHead)
                            _borderCrossed = true;
                    }
                    break;
            }
        }
        return newSquare;
    }

    /**
     * Returns null for coordinates outside the grid instead of throwing.
     */
    public Square getSquare(int x, int y) {
        if (x >= 0 && x < _boardSizeX && y >= 0 && y < _boardSizeY)
            return _squares[x][y];
        else
            return null;
    }

    public Coord getCoordAtPlayerPosition(int position) {
        return _player.get(position);
    }

    /**
     * Draws random cells until one has the requested type, so it only returns if at least one such
     * square exists.
     */
    private Coord getRandomCoordOfType(Square.Type type) {
        int x, y;
        do {
            x = _random.nextInt(_boardSizeX);
            y = _random.nextInt(_boardSizeY);
        } while(_squares[x][y].getType() != type);
        return new Coord(x, y);
    }

    public Square[][] getSquares() {
        return _squares;
    }

    public void generateNewDefragmentedCountdown() {
        // nextInt(RANGE) + MIN gives MIN to MIN + RANGE - 1 turns, 1 or 2 with the current
        // constants.
        _defragmentedChangeCountdown = _random.nextInt(Constants.DEFRAGMENTED_CHANGE_RANGE) + Constants.DEFRAGMENTED_CHANGE_MIN;
    }

    /**
     * The scan runs on a new thread and collects every fragmented or defragmented square that is
     * neither head nor body; the posted runnable then applies the change on the render thread. If
     * no candidate still qualifies, no food appears.
     */
    private void changeRandomBlockToFood() {
        new Thread(new Runnable() {
            public void run() {
                final Array<Coord> results = new Array<Coord>();

                for (int i = 0; i < _boardSizeX; i++) {
                    for (int j = 0; j < _boardSizeY; j++) {
                        Square sq = _squares[i][j];
                        Square.Type type = sq.getType();
                        if ((type == Square.Type.Fragmented || type == Square.Type.Defragmented) && !sq.isTail() && !sq.isHead()) {
                            results.add(new Coord(i, j));
                        }
                    }
                }

                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        // A turn may have run since the scan, so a pick that no longer qualifies
                        // is dropped and another one taken.
                        while (results != null && results.size > 0) {
                            int num = _random.nextInt(results.size);
                            Coord c = results.removeIndex(num);
                            Square sq = _squares[c.x][c.y];
                            if ((sq.getType() == Square.Type.Fragmented || sq.getType() == Square.Type.Defragmented) && !sq.isTail() && !sq.isHead()) {
                                sq.setType(Square.Type.Food);
                                break;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A background thread picks the square by random draws and the render thread applies the
     * change on a later frame.
     */
    public void changeRandomDefragmentedToFragmented() {
        new Thread(new Runnable() {
            public void run() {
                final Coord c = getRandomCoordOfType(Square.Type.Defragmented);

                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        // A turn may have run since the pick, so only a square that is still
                        // defragmented changes.
                        if (c != null && _squares[c.x][c.y].getType() == Square.Type.Defragmented)
                            _squares[c.x][c.y].setType(Square.Type.Fragmented);
                    }
                });
            }
        }).start();
    }

    public Coord getLosingBlock() {
        return _losingBlock;
    }

    /**
     * Resets all per-game state and rebuilds the grid; boardRed is how many corrupted placements
     * to make.
     */
    public void generateGameBoard(int boardRed) {
        int x, y;
        _borderCrossed = false;

        _nextGrowth = 0;
        _nextFood = Constants.FOOD_THRESHOLD;
        _lastFood = 0;
        _nextFoodMultiplier = Constants.FOOD_THRESHOLD_MULTIPLIER_INITIAL;
        _multiplierFromFood = 1;

        // Cached here for the highProgress ratio in processTurn.
        _highScore = Gdx.app.getPreferences(Strings.PREFERENCES_NAME).getInteger(Strings.PREFS_HIGH_SCORE, 0);
        generateNewDefragmentedCountdown();
        _losingBlock = null;
        _player.clear();
        _moveList.clear();

        List<Square.Type> squareTypes = Collections.unmodifiableList(Arrays.asList(Square.Type.values()));

        // Generate squares randomly from the first two square types.
        for (x = 0; x < _boardSizeX; x++) {
            for (y = 0; y < _boardSizeY; y++) {
                // Folding 2 into 1 gives type index 0 with chance 1/3 and index 1 with chance 2/3.
                int shade = _random.nextInt(3);
                if (shade == 2)
                    shade--;
                _squares[x][y] = new Square(squareTypes.get(shade));
            }
        }

        // Set the first four blocks of the top row to defragmented.
        for (x = 0; x < INITIAL_PLAYER_SIZE; x++) {
            _squares[x][0].setType(Square.Type.Defragmented);
        }

        // Set the player in position.
        _player.add(new Coord(ITERATOR_STARTING_X, ITERATOR_STARTING_Y));
        _player.add(new Coord(ITERATOR_STARTING_X - 1, ITERATOR_STARTING_Y));
        _player.add(new Coord(ITERATOR_STARTING_X - 2, ITERATOR_STARTING_Y));
        _player.add(new Coord(ITERATOR_STARTING_X - 3, ITERATOR_STARTING_Y));

        //noinspection ConstantConditions
        _squares[_player.get(0).x][_player.get(0).y].setIsHead(true);

        for (int i = 1; i < _player.size; i++) {
            _squares[_player.get(i).x][_player.get(i).y].setIsTail(true);
        }

        // One Right per block so the body's first steps keep it in a straight line behind the
        // head.
        _moveList.add(Move.Right);
        _moveList.add(Move.Right);
        _moveList.add(Move.Right);
        _moveList.add(Move.Right);

        // Generate red blocks randomly avoiding the player.
        for (int i = 0; i < boardRed; i++) {
            // Redraws any cell within 5 columns and 5 rows of the starting head, keeping
            // corruption out of the 11 by 11 area around the player. Placements may repeat a cell,
            // so fewer than boardRed squares can end up corrupted.
            do {
                x = _random.nextInt(_boardSizeX);
                y = _random.nextInt(_boardSizeY);
            } while (Math.abs(x - ITERATOR_STARTING_X) < 6 && Math.abs(y - ITERATOR_STARTING_Y) < 6);

            _squares[x][y].setType(Square.Type.Corrupted);
        }
    }

    /**
     * Needs generateMenuBoard to have filled the grid; each call retypes a single random square to
     * one of the first four types.
     */
    public void animateMenuBoard() {
        List<Square.Type> squareTypes = Collections.unmodifiableList(Arrays.asList(Square.Type.values()));

        int x = _random.nextInt(_boardSizeX);
        int y = _random.nextInt(_boardSizeY);
        int shade = _random.nextInt(4);

        _squares[x][y].setType(squareTypes.get(shade));
    }

    /**
     * Must run before animateMenuBoard, because the constructor leaves every square null; each of
     * the four types is equally likely.
     */
    public void generateMenuBoard() {
        int x, y;
        List<Square.Type> squareTypes = Collections.unmodifiableList(Arrays.asList(Square.Type.values()));

        // Generate squares randomly from the first four square types.
        for (x = 0; x < _boardSizeX; x++) {
            for (y = 0; y < _boardSizeY; y++) {
                int shade = _random.nextInt(4);
                _squares[x][y] = new Square(squareTypes.get(shade));
            }
        }
    }
}
