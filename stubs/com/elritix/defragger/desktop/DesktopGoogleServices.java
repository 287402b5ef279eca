package com.elritix.defragger.desktop;

import com.badlogic.gdx.Gdx;
import com.elritix.defragger.GoogleServices;

import java.util.Arrays;

/**
 * Stand-in for the platform's sign-in, achievements, leaderboards, ads, analytics, sharing, rating
 * and video tutorial services, which are not rebuilt here. Each call is only logged with its
 * arguments; signing in and out sets what isSignedIn answers.
 */
public class DesktopGoogleServices implements GoogleServices {

	private boolean _signedIn;

	private void log(String call, Object... args) {
		Gdx.app.log("GoogleServices", call + Arrays.toString(args));
	}

	@Override
	public void signIn() {
		log("signIn");
		_signedIn = true;
	}

	@Override
	public void signOut() {
		log("signOut");
		_signedIn = false;
	}

	@Override
	public void unlockAchievement(String id) {
		log("unlockAchievement", id);
	}

	@Override
	public void incrementAchievement(String id, int value) {
		log("incrementAchievement", id, value);
	}

	@Override
	public void submitScore(String id, int score) {
		log("submitScore", id, score);
	}

	@Override
	public void getLeaderboard() {
		log("getLeaderboard");
	}

	@Override
	public void getAchievements() {
		log("getAchievements");
	}

	@Override
	public void rateGame() {
		log("rateGame");
	}

	@Override
	public void shareGame(int score) {
		log("shareGame", score);
	}

	@Override
	public void showVideoTutorial() {
		log("showVideoTutorial");
	}

	@Override
	public void showInterstitialAd() {
		log("showInterstitialAd");
	}

	@Override
	public void showBannerAds(boolean show) {
		log("showBannerAds", show);
	}

	@Override
	public void analyticsLogPlay() {
		log("analyticsLogPlay");
	}

	@Override
	public boolean isSignedIn() {
		return _signedIn;
	}
}
