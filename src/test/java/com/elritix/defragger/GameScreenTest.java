/*
 * Drives the real game screen through GameRunner. Each test opens a fresh menu with first run
 * switched off, taps play and waits for GameScreen. It lays out a path by setting board squares on
 * the render thread, steers with swipes, taps or back, and checks the screen's private fields, the
 * stored preferences and the logged service calls. The game keeps running between steps, so
 * results that depend on time are awaited rather than read at once.
 */
package com.elritix.defragger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import org.junit.Test;

import java.util.Map;

import static com.elritix.defragger.GameRunner.*;
import static org.junit.Assert.*;

public class GameScreenTest {

    /**
     * Tap targets in virtual coordinates on either side of the screen's centre (360, 640), one for
     * each quadrant.
     */
    private static final float TOP = 300, BOTTOM = 1000, LEFT = 180, RIGHT = 540;

    /**
     * Turning first run off makes play go straight to the game instead of the tutorial prompt. It
     * changes the given map, so that map must be mutable, as stored's is; (360, 560) is the play
     * button.
     */
    private static void startGame(Map<String, Object> stored) throws Exception {
        stored.put(Strings.PREFS_FIRST_RUN, false);
        freshMenu(stored);
        tap(360, 560);
        awaitScreen(GameScreen.class);
    }

    /**
     * Reads a private field of the current screen on the render thread.
     */
    private static <T> T get(String name) throws Exception {
        return call(() -> field(game().getScreen(), name));
    }

    private static Board board() throws Exception {
        return get("_board");
    }

    /**
     * The board is fetched in one step and changed in another, so both steps act on the same board
     * only if the screen has not replaced it in between.
     */
    private static void set(Square.Type type, int x, int y) throws Exception {
        Board board = board();
        run(() -> board.getSquare(x, y).setType(type));
    }

    /**
     * Enum states are compared by identity, which is enough for enums.
     */
    private static void awaitState(GameScreen.State state) throws Exception {
        await(state.name(), () -> field(game().getScreen(), "_state") == state);
    }

    /**
     * A rightward swipe 200 virtual units long at y = 600.
     */
    private static void swipeRight() throws Exception {
        swipe(200, 600, 400, 600);
    }

    /**
     * Each tap is its own render step, so frames may run between the two.
     */
    private static void doubleTap() throws Exception {
        tap(360, 700);
        tap(360, 700);
    }

    @Test
    public void theHeadMovesEveryTurnAndScoresPointsTimesTheMultiplier() throws Exception {
        startGame(stored());
        assertEquals(GameScreen.State.Ready, get("_state"));
        set(Square.Type.Fragmented, 10, 14);
        set(Square.Type.Food, 10, 15);
        set(Square.Type.Fragmented, 10, 16);
        set(Square.Type.Corrupted, 10, 17);

        // Going by the squares these tests place, the head starts at column 10, row 13. Swiping
        // down walks it over fragment, food and fragment, and the corrupted square then ends the
        // game.
        swipe(360, 600, 360, 800);
        assertEquals(GameScreen.State.Playing, get("_state"));
        // The first move starts play, logs it and hides the banner ad.
        assertTrue(logged("analyticsLogPlay[]"));
        assertTrue(logged("showBannerAds[false]"));
        awaitState(GameScreen.State.GameOver);
        // The first fragment scores 1 at multiplier 1, the food raises the multiplier to 2, and
        // the second fragment scores 1 × 2 = 2.
        assertEquals(1 + 2, (int) get("_score"));
        assertEquals(2, (int) get("_multiplier"));
    }

    @Test
    public void backOrPausePausesAndResumeOrMenuLeaves() throws Exception {
        startGame(stored());
        Board board = board();
        // Fills the head's whole row so the run to the right meets no other square type while the
        // pause is checked.
        run(() -> {
            for (int x = 0; x < Constants.BOARD_GAME_SIZE_X; x++)
                board.getSquare(x, 13).setType(Square.Type.Defragmented);
        });
        swipeRight();
        back();
        assertEquals(GameScreen.State.Paused, get("_state"));
        // The head's column staying the same for half a second shows that a paused game does not
        // advance.
        int headX = call(() -> board.getCoordAtPlayerPosition(0).x);
        Thread.sleep(500);
        assertEquals(headX, (int) call(() -> board.getCoordAtPlayerPosition(0).x));

        // (240, 690) is resume and (480, 690) is menu on the pause overlay.
        tap(240, 690);
        assertEquals(GameScreen.State.Playing, get("_state"));
        // The application's pause callback pauses a running game just as back does.
        run(() -> game().pause());
        assertEquals(GameScreen.State.Paused, get("_state"));
        tap(480, 690);
        awaitScreen(MenuScreen.class);
    }

    @Test
    public void gameOverSavesTheResultsAndOffersReplayShareRateAndMenu() throws Exception {
        startGame(stored(Strings.PREFS_GAMES_PLAYED, 2, Strings.PREFS_HIGH_SCORE, 1, Strings.PREFS_HIGH_ERROR_FIXED, 5));
        set(Square.Type.Fragmented, 11, 13);
        set(Square.Type.Fragmented, 12, 13);
        set(Square.Type.Corrupted, 13, 13);
        swipeRight();
        awaitState(GameScreen.State.GameOver);
        // Two fragments at multiplier 1 score 2, which beats the stored high score of 1. Games
        // played goes from 2 to 3, the total defragged is 2, and the stored errors fixed of 5 is
        // kept because this game fixed none.
        assertEquals(2, prefs().getInteger(Strings.PREFS_HIGH_SCORE, 0));
        assertEquals(3, prefs().getInteger(Strings.PREFS_GAMES_PLAYED, 0));
        assertEquals(2, prefs().getInteger(Strings.PREFS_HIGH_TOTAL_DEFRAGGED, 0));
        assertEquals(5, prefs().getInteger(Strings.PREFS_HIGH_ERROR_FIXED, 0));
        assertTrue(get("_newHighScore"));
        // The game ended on the corrupted square at column 13.
        assertEquals(13, board().getLosingBlock().x);
        assertTrue(logged("submitScore[" + Strings.LEADERBOARD_ID_0 + ", 2]"));
        // The third game played shows an interstitial ad.
        assertTrue(logged("showInterstitialAd[]"));

        // Game-over buttons: share at (160, 960), rate at (560, 960), replay at (360, 720) and
        // menu at (360, 960).
        tap(160, 960);
        assertTrue(logged("shareGame[2]"));
        tap(560, 960);
        assertTrue(logged("rateGame[]"));

        Board first = board();
        tap(360, 720);
        assertEquals(GameScreen.State.Ready, get("_state"));
        // Replay builds a new board and resets the score.
        assertNotSame(first, board());
        assertEquals(0, (int) get("_score"));

        // Cleared so that the second game's checks see only its own calls.
        log.clear();
        set(Square.Type.Corrupted, 11, 13);
        // The corrupted square right next to the head ends the game at once with 0 points. Games
        // played becomes 4, the high score stays 2, and this fourth game shows no interstitial.
        swipeRight();
        awaitState(GameScreen.State.GameOver);
        assertEquals(4, prefs().getInteger(Strings.PREFS_GAMES_PLAYED, 0));
        assertEquals(2, prefs().getInteger(Strings.PREFS_HIGH_SCORE, 0));
        assertFalse(get("_newHighScore"));
        assertFalse(logged("showInterstitialAd[]"));

        tap(360, 960);
        awaitScreen(MenuScreen.class);
    }

    @Test
    public void aMoveOppositeToTheLastOneIsIgnored() throws Exception {
        startGame(stored());
        // A left swipe still starts the game, but the direction stays Right because left is
        // opposite to it.
        swipe(400, 600, 200, 600);
        assertEquals(GameScreen.State.Playing, get("_state"));
        assertEquals(Board.Move.Right, get("_direction"));

        swipe(360, 700, 360, 500);
        assertEquals(Board.Move.Up, get("_direction"));
        // Waits until the head has actually moved up, because the opposite check uses the last
        // move made, not the last direction chosen.
        await("the move up", () -> field(game().getScreen(), "_lastMove") == Board.Move.Up);
        // Down is now opposite to the last move, so it is ignored.
        swipe(360, 500, 360, 700);
        assertEquals(Board.Move.Up, get("_direction"));
    }

    @Test
    public void specialWorksOnlyWhenReadyAndFixesRedBlocks() throws Exception {
        startGame(stored());
        for (int x = 11; x < 14; x++)
            set(Square.Type.Fragmented, x, 13);
        swipeRight();
        // Before the special is ready, a double tap leaves its timer at zero.
        doubleTap();
        assertEquals(0f, (float) get("_specialTime"), 0f);

        // Waits while the head runs over the fragments laid ahead.
        await("the special to be ready", () -> field(game().getScreen(), "_specialReady"));
        doubleTap();
        assertTrue((float) get("_specialTime") > 0);
        assertFalse(get("_specialReady"));

        Board board = board();
        // With the special active, a corrupted square placed right in front of the head is fixed
        // and counted rather than ending the game.
        run(() -> {
            Coord head = board.getCoordAtPlayerPosition(0);
            board.getSquare(head.x + 1, head.y).setType(Square.Type.Corrupted);
        });
        await("a red block fixed", () -> (int) field(game().getScreen(), "_fixed") == 1);
        assertEquals(GameScreen.State.Playing, get("_state"));
    }

    @Test
    public void tapsTurnTowardTheirQuadrant() throws Exception {
        startGame(stored(Strings.PREFS_CONTROL, Constants.ControlType.Tap.ordinal()));
        // Each tap turns perpendicular to the current direction: while moving sideways the tap's
        // upper or lower half chooses the turn, and while moving vertically its left or right half
        // does. From Right, bottom turns Down; from Down, left turns Left; from Left, bottom turns
        // Down; from Down, right turns Right.
        Board.Move[] turns = {Board.Move.Down, Board.Move.Left, Board.Move.Down, Board.Move.Right};
        float[][] taps = {{RIGHT, BOTTOM}, {LEFT, TOP}, {LEFT, BOTTOM}, {RIGHT, TOP}};
        for (int i = 0; i < turns.length; i++) {
            tap(taps[i][0], taps[i][1]);
            assertEquals(turns[i], get("_direction"));
            Board.Move turn = turns[i];
            // Waits for each move to happen, so the next turn is judged from it.
            await(turn.name(), () -> field(game().getScreen(), "_lastMove") == turn);
        }
    }

    @Test
    public void touchesInTwoQuadrantsAtOnceActivateAReadySpecial() throws Exception {
        startGame(stored(Strings.PREFS_CONTROL, Constants.ControlType.Tap.ordinal()));
        // Lays fragments below the head; the bottom-right tap then turns it down over them.
        for (int y = 14; y < 17; y++)
            set(Square.Type.Fragmented, 10, y);
        tap(RIGHT, BOTTOM);
        await("the special to be ready", () -> field(game().getScreen(), "_specialReady"));
        // Two pointers, 0 and 1, go down in opposite quadrants in the same step with no release,
        // and that alone starts the special.
        run(() -> {
            float[] first = toScreen(LEFT, TOP);
            float[] second = toScreen(RIGHT, BOTTOM);
            Gdx.input.getInputProcessor().touchDown((int) first[0], (int) first[1], 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchDown((int) second[0], (int) second[1], 1, Input.Buttons.LEFT);
        });
        assertTrue((float) get("_specialTime") > 0);
    }

    @Test
    public void reachedAchievementsUnlockTheirThemeTheFirstTime() throws Exception {
        // One more game reaches the first threshold; the corrupted square next to the head ends
        // that game at once.
        startGame(stored(Strings.PREFS_GAMES_PLAYED, Constants.ACHIEVEMENT_THRESHOLD_1 - 1));
        set(Square.Type.Corrupted, 11, 13);
        swipeRight();
        awaitState(GameScreen.State.GameOver);
        // Both achievements are incremented, but only the first reaches its goal and unlocks, so
        // only theme 1 is unlocked and flagged as new.
        assertTrue(logged("incrementAchievement[" + Strings.ACHIEVEMENT_ID_1 + ", 1]"));
        assertTrue(logged("incrementAchievement[" + Strings.ACHIEVEMENT_ID_3 + ", 1]"));
        assertTrue(logged("unlockAchievement[" + Strings.ACHIEVEMENT_ID_1 + "]"));
        assertFalse(logged("unlockAchievement[" + Strings.ACHIEVEMENT_ID_3 + "]"));
        assertTrue(prefs().getBoolean(Strings.PREFS_THEME_UNLOCKED[1], false));
        assertTrue(prefs().getBoolean(Strings.PREFS_THEME_SHOW_NEW[1], false));
        assertTrue(prefs().getBoolean(Strings.PREFS_NEW_THEME_UNLOCKED, false));
        assertFalse(prefs().getBoolean(Strings.PREFS_THEME_UNLOCKED[3], false));

        // As the menu does once the badge was seen.
        run(() -> prefs().putBoolean(Strings.PREFS_THEME_SHOW_NEW[1], false).putBoolean(Strings.PREFS_NEW_THEME_UNLOCKED, false));
        // Replays and loses again; reaching the threshold again must not raise the new-theme flags
        // a second time.
        tap(360, 720);
        set(Square.Type.Corrupted, 11, 13);
        swipeRight();
        awaitState(GameScreen.State.GameOver);
        assertFalse(prefs().getBoolean(Strings.PREFS_THEME_SHOW_NEW[1], false));
        assertFalse(prefs().getBoolean(Strings.PREFS_NEW_THEME_UNLOCKED, false));
    }
}
