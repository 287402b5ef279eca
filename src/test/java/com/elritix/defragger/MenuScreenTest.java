/*
 * Tests the menu screen. Each test opens a fresh menu with chosen preferences, taps buttons at
 * virtual coordinates (play in the middle, then a row of leaderboard, achievements, themes and
 * settings), and checks the menu's private state by reflection along with the stored preferences,
 * logged service calls and GL resources. The window is shared by all tests, so the resize test
 * restores the original size in a finally block.
 */
package com.elritix.defragger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import org.junit.Test;

import java.nio.IntBuffer;

import static com.elritix.defragger.GameRunner.*;
import static org.junit.Assert.*;

public class MenuScreenTest {

    /**
     * Button centres in virtual coordinates; ROW_Y is the height of the bottom row of four.
     */
    private static final float PLAY_X = 360, PLAY_Y = 560, ROW_Y = 955;
    private static final float LEADERBOARD_X = 112, ACHIEVEMENTS_X = 282, THEMES_X = 452, SETTINGS_X = 620;

    /**
     * Fails with a cast error if another screen is showing.
     */
    private static MenuScreen menu() {
        return (MenuScreen) game().getScreen();
    }

    private static MenuScreen.State state() throws Exception {
        return call(() -> field(menu(), "_state"));
    }

    @Test
    public void firstPlayAsksForTheTutorialAndLaterPlaysGoStraightToTheGame() throws Exception {
        freshMenu(stored());
        tap(PLAY_X, PLAY_Y);
        assertEquals(MenuScreen.State.TutorialPrompt, state());
        // With no stored preferences this is the first run: play shows the tutorial prompt and
        // clears the flag at once.
        assertFalse(prefs().getBoolean(Strings.PREFS_FIRST_RUN, true));
        // (460, 900) is yes on the prompt and (260, 900) is no.
        tap(460, 900);
        assertTrue(logged("showVideoTutorial[]"));
        awaitScreen(GameScreen.class);

        // Back from the game returns to the menu; after that, play skips the prompt.
        back();
        awaitScreen(MenuScreen.class);
        tap(PLAY_X, PLAY_Y);
        assertEquals(MenuScreen.State.Active, state());
        awaitScreen(GameScreen.class);
    }

    @Test
    public void noOnTheTutorialPromptPlaysWithoutTheVideo() throws Exception {
        freshMenu(stored());
        tap(PLAY_X, PLAY_Y);
        tap(260, 900);
        awaitScreen(GameScreen.class);
        assertFalse(logged("showVideoTutorial[]"));
    }

    @Test
    public void themesPickerSetsUnlockedThemesAndOnlyNamesTheLockOfOthers() throws Exception {
        // Only theme 2 is stored as unlocked besides the default.
        freshMenu(stored(Strings.PREFS_THEME_UNLOCKED[2], true));
        tap(THEMES_X, ROW_Y);
        assertEquals(MenuScreen.State.Themes, state());
        // The close button, the nine themes and the block size slider.
        assertEquals(11, (int) call(() -> ((Stage) field(menu(), "_stage")).getActors().size));

        // Tapping a locked theme leaves the stored theme at 0 and shows its cost.
        tap(360, 360);
        assertEquals(0, prefs().getInteger(Strings.PREFS_THEME, 0));
        assertTrue(call(() -> field(menu(), "_showCost")));

        // The unlocked theme at (560, 360) is stored at once and hides the cost.
        tap(560, 360);
        assertEquals(Constants.Themes.Bold.ordinal(), prefs().getInteger(Strings.PREFS_THEME, 0));
        assertFalse(call(() -> field(menu(), "_showCost")));
        // The menu switches to the new theme's images right away, and the GameScreen built below
        // picks it up as well.
        assertEquals("bold_blue", call(() -> ((TextureAtlas.AtlasRegion) field(menu(), "_imgBlue")).name));

        // (665, 60) is the picker's close button.
        tap(665, 60);
        assertEquals(MenuScreen.State.Active, state());
        run(() -> game().setScreen(new GameScreen(game())));
        awaitScreen(GameScreen.class);
        assertEquals("bold_blue", call(() -> ((TextureAtlas.AtlasRegion) field(game().getScreen(), "_imgBlue")).name));
    }

    @Test
    public void aThemeUnlockedInAGameShowsTheBadgeAndOneBurst() throws Exception {
        freshMenu(stored(Strings.PREFS_NEW_THEME_UNLOCKED, true, Strings.PREFS_THEME_UNLOCKED[3], true,
                Strings.PREFS_THEME_SHOW_NEW[3], true));
        // The themes button shows the new-theme badge by being checked.
        ImageButton themes = call(() -> field(menu(), "_buttonThemes"));
        assertTrue(call(themes::isChecked));

        tap(THEMES_X, ROW_Y);
        Array<ParticleEffectPool.PooledEffect> bursts = call(() -> field(menu(), "_effectThemePurchaseArray"));
        // Opening the picker plays exactly one burst for the new theme and clears both new-theme
        // flags.
        await("the burst", () -> bursts.size == 1);
        assertFalse(prefs().getBoolean(Strings.PREFS_THEME_SHOW_NEW[3], true));
        assertFalse(prefs().getBoolean(Strings.PREFS_NEW_THEME_UNLOCKED, true));

        tap(665, 60);
        assertFalse(call(themes::isChecked));
    }

    @Test
    public void blockSizeSliderSavesTheBorderWidth() throws Exception {
        freshMenu(stored());
        tap(THEMES_X, ROW_Y);
        // Three fifths along the slider: 6 of 10, shown as 3.
        tap(80 + 8 + 0.6f * 544, 1060);
        assertEquals(6, prefs().getInteger(Strings.PREFS_BORDER_WIDTH, 0));
        // The block width is the total width minus the saved border width.
        assertEquals(Board.BLOCK_TOTAL_WIDTH - 6, (int) call(Board::getBlockWidth));
    }

    @Test
    public void leavingTheMenuReleasesItsShapesSkinAndParticles() throws Exception {
        freshMenu(stored());
        // Textures and the shader count are taken before leaving, so they can be checked after the
        // menu has been replaced.
        Texture skin = call(() -> ((Skin) field(menu(), "_uiSkin")).getAtlas().getTextures().first());
        Texture particle = call(() -> ((ParticleEffect) field(menu(), "_effectThemePurchase")).getEmitters().first().getSprites().first().getTexture());
        int shaders = call(ShaderProgram::getNumManagedShaderPrograms);
        tap(SETTINGS_X, ROW_Y);
        awaitScreen(SettingsScreen.class);
        // The settings screen made one shape renderer, and so one shader, of its own.
        assertEquals(shaders, (int) call(ShaderProgram::getNumManagedShaderPrograms));
        // A disposed texture's handle reads 0.
        assertEquals(0, skin.getTextureObjectHandle());
        assertEquals(0, particle.getTextureObjectHandle());
    }

    @Test
    public void achievementsAndLeaderboardAskTheServices() throws Exception {
        freshMenu(stored());
        tap(ACHIEVEMENTS_X, ROW_Y);
        assertTrue(logged("getAchievements[]"));
        tap(LEADERBOARD_X, ROW_Y);
        assertTrue(logged("getLeaderboard[]"));
    }

    @Test
    public void aResizedWindowIsLetterboxedAndTouchesFollow() throws Exception {
        freshMenu(stored());
        try {
            // A square window is wider than the 9:16 virtual screen, so the picture is
            // pillarboxed.
            run(() -> Gdx.graphics.setWindowedMode(800, 800));
            await("the resize", () -> Gdx.graphics.getWidth() == 800 && Gdx.graphics.getHeight() == 800);
            int[] viewport = call(() -> {
                IntBuffer buffer = BufferUtils.newIntBuffer(16);
                Gdx.gl.glGetIntegerv(GL20.GL_VIEWPORT, buffer);
                return new int[]{buffer.get(0), buffer.get(1), buffer.get(2), buffer.get(3)};
            });
            // The scale stays 800/1280 = 0.625, giving a 450x800 viewport offset by (800 − 450) /
            // 2 = 175; the tap below lands only if toScreen uses the same offset.
            assertArrayEquals(new int[]{175, 0, 450, 800}, viewport);
            tap(SETTINGS_X, ROW_Y);
            awaitScreen(SettingsScreen.class);
        } finally {
            // Restores the shared window for the tests that follow, even when an assertion fails.
            run(() -> Gdx.graphics.setWindowedMode(450, 800));
        }
    }
}
