/*
 * Tests Board's rules by building boards and driving processTurn directly, checking TurnResult
 * fields, square flags and body length. Each test starts from cleared preferences and a game board
 * with zero red blocks. The player's head is at (10,13) with the body to its left, and each test
 * scripts square types in front of the head before moving. Food placement is checked by polling
 * across separate calls, and one test stores a high score before regenerating the board.
 */
package com.elritix.defragger;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static com.elritix.defragger.GameRunner.call;
import static com.elritix.defragger.GameRunner.run;
import static org.junit.Assert.*;

/**
 * The board rules, run on the headless backend's thread so that the board's posted changes come
 * only between the steps of a test.
 */
public class BoardTest {

    /**
     * One headless application is shared by all the tests and exited after the last one.
     */
    private static HeadlessApplication app;
    private Board board;

    @BeforeClass
    public static void startApp() throws Exception {
        // A fresh temporary folder, so the preference writes in these tests start empty on every
        // run.
        Path prefs = Files.createTempDirectory("defragger-board");
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Headless preferences lie below the home folder; this path leads from there to the temporary one.
        config.preferencesDirectory = Paths.get(System.getProperty("user.home")).relativize(prefs).toString();
        // An empty listener is enough: the tests need only the backend, for Gdx.app and
        // preferences.
        app = new HeadlessApplication(new ApplicationAdapter() {}, config);
    }

    @AfterClass
    public static void stopApp() {
        app.exit();
    }

    @Before
    public void newBoard() throws Exception {
        // Clearing first keeps a high score stored by one test out of the others. Zero red blocks
        // means the only corrupted squares are the ones a test places.
        run(() -> {
            Gdx.app.getPreferences(Strings.PREFERENCES_NAME).clear();
            board = new Board(Constants.BOARD_GAME_SIZE_X, Constants.BOARD_GAME_SIZE_Y);
            board.generateGameBoard(0);
        });
    }

    private void set(int x, int y, Square.Type type) {
        // Changes only the type; the head and body flags stay as they are.
        board.getSquare(x, y).setType(type);
    }

    private void assertHeadAt(int x, int y) {
        // Position 0 is the head. Both coordinates are compared as one string so that a failure
        // shows both.
        Coord head = board.getCoordAtPlayerPosition(0);
        assertEquals(x + "," + y, head.x + "," + head.y);
        assertTrue(board.getSquare(x, y).isHead());
    }

    /**
     * Counts positions until getCoordAtPlayerPosition throws, so the head is included: the
     * starting 4 is the head plus the three body squares at x 7..9.
     */
    private int bodyLength() {
        int length = 0;
        try {
            while (true) {
                board.getCoordAtPlayerPosition(length);
                length++;
            }
        } catch (IndexOutOfBoundsException end) {
            return length;
        }
    }

    @Test
    public void gameBoardPlacesThePlayerAndKeepsRedBlocksAwayFromIt() throws Exception {
        run(() -> {
            // Regenerates the same board with 30 red blocks.
            board.generateGameBoard(30);
            assertHeadAt(10, 13);
            for (int x = 7; x < 10; x++)
                assertTrue(board.getSquare(x, 13).isTail());
            assertEquals(4, bodyLength());
            // The top row starts defragmented; red blocks placed later may cover it.
            for (int x = 0; x < Board.INITIAL_PLAYER_SIZE; x++)
                assertNotEquals(Square.Type.Fragmented, board.getSquare(x, 0).getType());
            int red = 0;
            for (int x = 0; x < Constants.BOARD_GAME_SIZE_X; x++) {
                for (int y = 0; y < Constants.BOARD_GAME_SIZE_Y; y++) {
                    Square.Type type = board.getSquare(x, y).getType();
                    assertNotEquals(Square.Type.Food, type);
                    if (type == Square.Type.Corrupted) {
                        red++;
                        // No red block lies within 5 columns and 5 rows of the head.
                        assertFalse(Math.abs(x - 10) < 6 && Math.abs(y - 13) < 6);
                    }
                }
            }
            assertTrue(red > 0);
            // A column past the edge yields null rather than an exception.
            assertNull(board.getSquare(Constants.BOARD_GAME_SIZE_X, 0));
        });
    }

    @Test
    public void menuBoardUsesAllFourTypes() throws Exception {
        run(() -> {
            board = new Board(Constants.BOARD_MENU_SIZE_X, Constants.BOARD_MENU_SIZE_Y);
            board.generateMenuBoard();
            boolean[] seen = new boolean[Square.Type.values().length];
            for (int x = 0; x < Constants.BOARD_MENU_SIZE_X; x++)
                for (int y = 0; y < Constants.BOARD_MENU_SIZE_Y; y++)
                    seen[board.getSquare(x, y).getType().ordinal()] = true;
            // Each of the four types appears at least once.
            assertArrayEquals(new boolean[]{true, true, true, true}, seen);
        });
    }

    @Test
    public void fragmentedBlocksScoreBuildCombosAndGrowTheBody() throws Exception {
        run(() -> {
            set(11, 13, Square.Type.Fragmented);
            set(12, 13, Square.Type.Fragmented);
            set(13, 13, Square.Type.Defragmented);

            // Moves the head onto (11,13).
            TurnResult first = board.processTurn(Board.Move.Right, 0, false);
            assertEquals(Board.POINTS_FRAGMENTED, first.points);
            assertEquals(Square.Type.Fragmented, first.type);
            assertEquals(1, first.comboCount);
            assertEquals(Square.Type.Defragmented, board.getSquare(11, 13).getType());
            assertHeadAt(11, 13);
            // The old tail square stays as the new end of the body.
            assertEquals(5, bodyLength());
            assertTrue(board.getSquare(7, 13).isTail());

            // The combo keeps counting. The third move, onto a defragmented square, scores 0 and
            // restarts the combo at 1; with fragmented squares growing the body by one each, it
            // must move the body without growth, and (7,13) leaves it.
            assertEquals(2, board.processTurn(Board.Move.Right, 1, false).comboCount);
            TurnResult defragmented = board.processTurn(Board.Move.Right, 2, false);
            assertEquals(0, defragmented.points);
            assertEquals(1, defragmented.comboCount);
            assertEquals(6, bodyLength());
            assertFalse(board.getSquare(7, 13).isTail());
        });
    }

    @Test
    public void foodRaisesTheMultiplierAndCutsTheBodyInHalf() throws Exception {
        run(() -> {
            for (int x = 11; x < 15; x++)
                set(x, 13, Square.Type.Fragmented);
            set(15, 13, Square.Type.Food);
            for (int i = 0; i < 4; i++)
                board.processTurn(Board.Move.Right, i, false);
            // Four fragmented moves grow the starting 4 squares to 8.
            assertEquals(8, bodyLength());

            // Food doubles the multiplier from 1 to 2, and its removed blocks shorten the body: 8
            // − 3 = 5.
            TurnResult food = board.processTurn(Board.Move.Right, 4, false);
            assertEquals(2, food.multiplier);
            assertEquals(Square.Type.Food, food.type);
            assertEquals(3, food.removedBlocks.size);
            assertEquals(5, bodyLength());
            assertEquals(Square.Type.Defragmented, board.getSquare(15, 13).getType());
        });
    }

    @Test
    public void redBlockEndsTheGameUnlessSpecialTimeFixesIt() throws Exception {
        run(() -> {
            set(11, 13, Square.Type.Corrupted);
            // With special time on, the red block is fixed and turned defragmented, and no losing
            // block is recorded.
            TurnResult fixed = board.processTurn(Board.Move.Right, 0, true);
            assertTrue(fixed.isFixed);
            assertEquals(Square.Type.Defragmented, board.getSquare(11, 13).getType());
            assertNull(board.getLosingBlock());

            set(12, 14, Square.Type.Corrupted);
            board.processTurn(Board.Move.Down, 0, false);
            // Down to (11,14), then Right into the red block at (12,14) outside special time: the
            // turn returns null and records that block as the losing one that GameScreen outlines.
            assertNull(board.processTurn(Board.Move.Right, 0, false));
            assertEquals(12, board.getLosingBlock().x);
            assertEquals(14, board.getLosingBlock().y);
            assertTrue(board.getSquare(11, 14).isTail());
        });
    }

    @Test
    public void crossingABorderLeavesARedBlock() throws Exception {
        run(() -> {
            // Each step puts a defragmented square in front of the head, so walking to the last
            // column scores nothing.
            for (int x = 11; x < Constants.BOARD_GAME_SIZE_X; x++) {
                set(x, 13, Square.Type.Defragmented);
                board.processTurn(Board.Move.Right, 0, false);
            }
            set(0, 13, Square.Type.Fragmented);
            // Moving past the right edge wraps the head to column 0. The arrival square turns red
            // and scores 0 even though it was fragmented, and the move after it is not red.
            TurnResult crossed = board.processTurn(Board.Move.Right, 0, false);
            assertHeadAt(0, 13);
            assertTrue(crossed.isRed);
            assertEquals(0, crossed.points);
            assertEquals(Square.Type.Corrupted, board.getSquare(0, 13).getType());
            assertFalse(board.processTurn(Board.Move.Right, 0, false).isRed);

            // A crossing in special time is not charged, then or on a later move.
            for (int y = 12; y >= 0; y--) {
                set(1, y, Square.Type.Defragmented);
                // Climbs column 1 to row 0 so that the next Up crosses the top edge.
                board.processTurn(Board.Move.Up, 0, false);
            }
            // Crossing the top edge in special time lands the head on the bottom row without a red
            // block.
            assertFalse(board.processTurn(Board.Move.Up, 0, true).isRed);
            assertHeadAt(1, Constants.BOARD_GAME_SIZE_Y - 1);
            assertNotEquals(Square.Type.Corrupted, board.getSquare(1, Constants.BOARD_GAME_SIZE_Y - 1).getType());
            set(1, Constants.BOARD_GAME_SIZE_Y - 2, Square.Type.Fragmented);
            TurnResult after = board.processTurn(Board.Move.Up, 0, false);
            assertFalse(after.isRed);
            assertEquals(Board.POINTS_FRAGMENTED, after.points);
        });
    }

    @Test
    public void runningIntoTheTailLeavesARedBlockOutsideSpecialTime() throws Exception {
        run(() -> {
            set(10, 14, Square.Type.Defragmented);
            set(9, 14, Square.Type.Defragmented);
            set(9, 13, Square.Type.Fragmented);
            // Down to (10,14) and Left to (9,14) make the head face the body square at (9,13).
            board.processTurn(Board.Move.Down, 0, false);
            board.processTurn(Board.Move.Left, 0, false);
            assertTrue(board.getSquare(9, 13).isTail());

            TurnResult tail = board.processTurn(Board.Move.Up, 0, true);
            assertFalse(tail.isRed);
            assertEquals(Square.Type.Fragmented, board.getSquare(9, 13).getType());

            assertTrue(board.getSquare(9, 14).isTail());
            // processTurn accepts a reversal straight into the tail, which GameScreen.move would
            // reject; outside special time it leaves a red block and scores 0.
            TurnResult red = board.processTurn(Board.Move.Down, 0, false);
            assertTrue(red.isRed);
            assertEquals(0, red.points);
            assertEquals(Square.Type.Corrupted, board.getSquare(9, 14).getType());
        });
    }

    @Test
    public void foodThresholdsGrowAndPlaceFood() throws Exception {
        float progress = call(() -> {
            // Each assertion fits (score − previous food threshold) / (next − previous): 50/100,
            // then (200 − 100)/(300 − 100), then (475 − 300)/(650 − 300), all 0.5.
            assertEquals(0.5f, board.processTurn(Board.Move.Right, 50, false).multiplierProgress, 0.001f);
            // Past 100 the next food is at 300, then at 650.
            board.processTurn(Board.Move.Right, 101, false);
            assertEquals(0.5f, board.processTurn(Board.Move.Right, 200, false).multiplierProgress, 0.001f);
            board.processTurn(Board.Move.Right, 301, false);
            return board.processTurn(Board.Move.Right, 475, false).multiplierProgress;
        });
        assertEquals(0.5f, progress, 0.001f);

        // Food appears later, so the test polls for up to five seconds, with each check made in a
        // separate call.
        long end = System.currentTimeMillis() + 5000;
        int food = 0;
        while (food == 0 && System.currentTimeMillis() < end) {
            food = call(() -> {
                int count = 0;
                for (Square[] column : board.getSquares())
                    for (Square s : column)
                        if (s.getType() == Square.Type.Food) {
                            // Food never lands on the head or the body.
                            assertFalse(s.isHead() || s.isTail());
                            count++;
                        }
                return count;
            });
        }
        assertTrue(food > 0);
    }

    @Test
    public void highScoreProgressUsesTheStoredHighScore() throws Exception {
        float progress = call(() -> {
            // The board is regenerated after the value is stored, and 100 of the stored 200 gives
            // 0.5.
            Gdx.app.getPreferences(Strings.PREFERENCES_NAME).putInteger(Strings.PREFS_HIGH_SCORE, 200);
            board.generateGameBoard(0);
            return board.processTurn(Board.Move.Right, 100, false).highscoreProgress;
        });
        assertEquals(0.5f, progress, 0.001f);
    }
}
