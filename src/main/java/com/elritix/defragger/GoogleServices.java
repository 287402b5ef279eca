/*
 * Platform hooks the core game calls for sign-in, achievements, leaderboards, rating, sharing,
 * ads, a video tutorial and analytics, passed into Defragger's constructor.
 */
package com.elritix.defragger;

public interface GoogleServices {
    public void signIn();
    public void signOut();

    public void unlockAchievement(String id);
    public void incrementAchievement(String id, int value);

    public void submitScore(String id, int score);

    public void getLeaderboard();
    public void getAchievements();

    public void rateGame();
    public void shareGame(int score);

    public void showVideoTutorial();

    public void showInterstitialAd();
    public void showBannerAds(boolean show);

    public void analyticsLogPlay();

    public boolean isSignedIn();
}
