/*
 * Drives the settings screen by tapping screen points, then checks saved preferences, checked or
 * visible buttons and logged service calls. Each test starts from a fresh menu and reaches
 * settings through openSettings. Private fields of the live screen are read by name, so the tests
 * depend on those field names.
 */
package com.elritix.defragger;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import org.junit.Test;

import static com.elritix.defragger.GameRunner.*;
import static org.junit.Assert.*;

public class SettingsScreenTest {

    /**
     * Points for the close and help buttons, kept as constants because several tests tap them.
     */
    private static final float CLOSE_X = 665, CLOSE_Y = 60, HELP_X = 497, HELP_Y = 570;

    /**
     * Gives every test the same starting point: a fresh menu built from stored preferences, one
     * tap into settings, and a wait until settings is the current screen.
     */
    private static SettingsScreen openSettings() throws Exception {
        freshMenu(stored());
        tap(620, 955);
        awaitScreen(SettingsScreen.class);
        return (SettingsScreen) game().getScreen();
    }

    /**
     * Looks up the named private ImageButton on the screen and reads its checked flag through
     * call.
     */
    private static boolean checked(SettingsScreen settings, String button) throws Exception {
        return call(() -> ((ImageButton) field(settings, button)).isChecked());
    }

    private static SettingsScreen.State state(SettingsScreen settings) throws Exception {
        return call(() -> field(settings, "_state"));
    }

    @Test
    public void togglesAreSavedAndShownAndCloseReturnsToTheMenu() throws Exception {
        SettingsScreen settings = openSettings();
        assertTrue(checked(settings, "_buttonSoundOn"));
        // Sound on and swipe controls are expected to be checked when settings first opens.
        assertTrue(checked(settings, "_buttonControlsSwipe"));

        tap(410, 450);
        // The default is the opposite of the expected value, so this passes only if the tap
        // actually stored false.
        assertFalse(prefs().getBoolean(Strings.PREFS_SOUND, true));
        assertTrue(checked(settings, "_buttonSoundOff"));
        assertFalse(checked(settings, "_buttonSoundOn"));
        tap(310, 450);
        // Here the default is false, so this passes only if true was written back.
        assertTrue(prefs().getBoolean(Strings.PREFS_SOUND, false));
        assertTrue(checked(settings, "_buttonSoundOn"));

        tap(440, 650);
        assertEquals(Constants.ControlType.Tap.ordinal(), prefs().getInteger(Strings.PREFS_CONTROL, 0));
        assertTrue(checked(settings, "_buttonControlsTap"));
        assertFalse(checked(settings, "_buttonControlsSwipe"));
        tap(297, 645);
        assertEquals(Constants.ControlType.Swipe.ordinal(), prefs().getInteger(Strings.PREFS_CONTROL, 1));

        tap(355, 850);
        // Service calls are logged as the call name followed by its bracketed arguments, so a call
        // with no arguments reads "showVideoTutorial[]".
        assertTrue(logged("showVideoTutorial[]"));

        tap(CLOSE_X, CLOSE_Y);
        awaitScreen(MenuScreen.class);
    }

    @Test
    public void signInAndOutSwapWithTheSignedInState() throws Exception {
        SettingsScreen settings = openSettings();
        // Sign in and sign out sit at the same point, and which button is visible swaps after each
        // call.
        tap(365, 1050);
        assertTrue(logged("signIn[]"));
        await("the sign out button", () -> ((ImageButton) field(settings, "_buttonGoogleSignout")).isVisible());
        tap(365, 1050);
        assertTrue(logged("signOut[]"));
        await("the sign in button", () -> ((ImageButton) field(settings, "_buttonGoogleSignin")).isVisible());
    }

    @Test
    public void helpReturnsToSettingsByCloseOrBackAndBackLeavesSettings() throws Exception {
        SettingsScreen settings = openSettings();
        tap(HELP_X, HELP_Y);
        assertEquals(SettingsScreen.State.ControlsHelp, state(settings));
        tap(CLOSE_X, CLOSE_Y);
        assertEquals(SettingsScreen.State.Active, state(settings));

        tap(HELP_X, HELP_Y);
        // Back while help is shown only returns settings to Active; the second back leaves for the
        // menu.
        back();
        assertEquals(SettingsScreen.State.Active, state(settings));
        back();
        awaitScreen(MenuScreen.class);
    }
}
