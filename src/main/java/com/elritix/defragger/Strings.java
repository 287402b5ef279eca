/*
 * Gathers the game's string constants in one place: on-screen labels and prompts, the preferences
 * file name and its keys, and game-service leaderboard and achievement identifiers. Every field is
 * public, static and final, so other classes read them through the class name without creating an
 * instance.
 */
package com.elritix.defragger;

/**
 * Has no methods or instance state and serves only as a holder for the constants below.
 */
public class Strings {
	
	
	/**
	 * One declaration statement defines every field; the two array fields use the NAME[] form, so
	 * each is a String array. In the theme arrays, the key for theme n sits at index n, for n from
	 * 1 to 8. Embedded \n characters break prompts and descriptions into lines, and
	 * UNLOCK_ACHIEVEMENT ends in a space so appended text stays separated.
	 */
	public final static String
	
	ERROR = "error",
	FIXED = "fixed",
	
	LEADERBOARD_ID_1 = "YOUR_LEADERBOARD_ID_1",
	LEADERBOARD_ID_2 = "YOUR_LEADERBOARD_ID_2",
	LEADERBOARD_ID_3 = "YOUR_LEADERBOARD_ID_3",
	LEADERBOARD_ID_4 = "YOUR_LEADERBOARD_ID_4",
	LEADERBOARD_ID_5 = "YOUR_LEADERBOARD_ID_5",
	LEADERBOARD_ID_6 = "YOUR_LEADERBOARD_ID_6",
	LEADERBOARD_ID_0 = "YOUR_LEADERBOARD_ID_0",
	
	GOOGLE_GAME_SERVICES = "google game services",
	
	UNLOCK_ACHIEVEMENT = "unlock achievement ",
	SWIPE = "swipe",
	TAP = "tap",
	DEFRAGGER = "defragger",
	READY = "ready?",
	GAME_OVER = "game over!",
	LOADING = "loading...",
	SCORE = "score",
	NEW_HIGH_SCORE = "new high score",
	HIGH_SCORE = "high score",
	MULTIPLIER = "multiplier",
	SPECIAL = "special",
	SPECIAL_READY = "ready",
	ACTIVE = "active",
	PAUSED = "paused",
	BLOCK_SIZE = "block size",
	SETTINGS = "settings",
	THEMES = "themes",
	CONTROLS = "controls",
	HOW_TO_PLAY = "how to play",
	SOUND = "sound",
	
	TUTORIAL_PROMPT = "looks like it's your first time!\n\nwould you like to view the tutorial?",
	TAP_TO_START = "tap to move!",
	SWIPE_TO_START = "swipe to move!",
	TAP_SPECIAL = "tap two quadrants to\nactivate special",
	SWIPE_SPECIAL = "double-tap to activate special",
	
	
	SWIPE_DESC = "swipe anywhere on the game board to move in that direction\n\ndouble tap to activate your special ability",
	TAP_DESC = "tap on a quadrant to move in that direction\ne.g. the bottom-right quadrant will move down  or right\n\ntap 2 quadrants at the same time to active your special ability",
	
	
	PREFERENCES_NAME = "DefraggerPreferences",
	PREFS_FIRST_RUN = "FirstRun",
	PREFS_CONTROL = "Control",
	PREFS_SOUND = "Sound",
	PREFS_HIGH_SCORE = "HighScore",
	PREFS_HIGH_TOTAL_DEFRAGGED = "HighTotalDefragged",
	PREFS_HIGH_ERROR_FIXED = "HighErrorFixed",
	PREFS_THEME = "Theme",
	PREFS_GAMES_PLAYED = "GamesPlayed",
	PREFS_NEW_THEME_UNLOCKED = "NewThemeUnlocked",
	PREFS_BORDER_WIDTH = "BorderWidth",
	
	PREFS_THEME_UNLOCKED[] = {
			"",
			"Theme1Unlocked",
			"Theme2Unlocked",
			"Theme3Unlocked",
			"Theme4Unlocked",
			"Theme5Unlocked",
			"Theme6Unlocked",
			"Theme7Unlocked",
			"Theme8Unlocked"
	},
	
	PREFS_THEME_SHOW_NEW[] = {
			"",
			"ShowTheme1New",
			"ShowTheme2New",
			"ShowTheme3New",
			"ShowTheme4New",
			"ShowTheme5New",
			"ShowTheme6New",
			"ShowTheme7New",
			"ShowTheme8New"
	},
	
	
	
	ACHIEVEMENT_ID_1 = "YOUR_ACHIEVEMENT_ID_1",
	ACHIEVEMENT_ID_2 = "YOUR_ACHIEVEMENT_ID_2",
	ACHIEVEMENT_ID_3 = "YOUR_ACHIEVEMENT_ID_3",
	ACHIEVEMENT_ID_4 = "YOUR_ACHIEVEMENT_ID_4",
	ACHIEVEMENT_ID_5 = "YOUR_ACHIEVEMENT_ID_5",
	ACHIEVEMENT_ID_6 = "YOUR_ACHIEVEMENT_ID_6",
	ACHIEVEMENT_ID_7 = "YOUR_ACHIEVEMENT_ID_7",
	ACHIEVEMENT_ID_8 = "YOUR_ACHIEVEMENT_ID_8";

}
