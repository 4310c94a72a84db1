/*
 * The game's activity implements every method here and passes itself to RHPlatformHandler.init as
 * the handler. AppActivity posts each show method to the UI thread, so those methods may be called
 * from any thread.
 */
package com.tallavia.rhlibs;

/**
 * What the game's activity answers to RHPlatformHandler: the game's flags and texts, and the exit,
 * more-game and about screens.
 */
public interface IRHAppHanlder {
    boolean isGameEnable(String packageName);

    boolean isShowSplashScene();

    boolean isShowRateGameBtn();

    boolean isShowMoreGameBtn();

    boolean isShowAboutBtn();

    String getGameAgeStr();

    String getRegistrationNum();

    String getGameTitleStr();

    void showExitView();

    void showMoreGame();

    void showAbout();
}
