/*
 * Starts the game and checks that the window is 9:16, that the menu appears and asks for banner
 * ads, and that blocks on the menu board change over time. A second test checks that back on the
 * menu stops the game.
 */
package com.elritix.defragger;

import com.badlogic.gdx.Gdx;
import org.junit.Test;

import static com.elritix.defragger.GameRunner.*;
import static org.junit.Assert.*;

public class StartTest {

    @Test
    public void startShowsTheMenuOverAnAnimatedBoardAndAsksForBanners() throws Exception {
        start();
        // 9/16f is 0.5625, and the tolerance absorbs rounding in whole-pixel sizes.
        assertEquals(9 / 16f, call(() -> Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight()), 0.001f);
        awaitScreen(MenuScreen.class);
        assertTrue(logged("showBannerAds[true]"));

        Board board = field(game().getScreen(), "_board");
        // Takes a snapshot of every square type, then waits until a later read differs from it.
        Square.Type[] before = call(() -> types(board));
        await("a block to change", () -> !java.util.Arrays.equals(before, types(board)));
    }

    private static Square.Type[] types(Board board) {
        // Squares are flattened row by row: x is i modulo the width and y is i divided by it, so
        // with a width of 5, i = 7 gives (2, 1).
        Square.Type[] types = new Square.Type[Constants.BOARD_MENU_SIZE_X * Constants.BOARD_MENU_SIZE_Y];
        for (int i = 0; i < types.length; i++)
            types[i] = board.getSquare(i % Constants.BOARD_MENU_SIZE_X, i / Constants.BOARD_MENU_SIZE_X).getType();
        return types;
    }

    @Test
    public void backKeyQuitsFromTheMenu() throws Exception {
        freshMenu(stored());
        back();
        assertTrue(stopped(10000));
    }
}
