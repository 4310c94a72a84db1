/*
 * Declares the calls a host platform offers the game: config text, sharing, rating, ad readiness
 * and reward results, and exit, more-games and about screens.
 */
package com.tallavia.rhlibs;

public interface IRHCCCHanlder {
    /**
     * 获取配置信息
     * @return 配置字符串
     */
    String getConfigStr();

    /**
     * 分享数据到对应的平台
     * @param shareData 分享数据
     */
    void shareGame(String shareData);

    void rateGame();//评价游戏

    void interstitialAdReady(boolean isReady);
    void rewardAdReady(boolean isReady);
    void rewardAdHandle(boolean isSuccess);
    void showExitView();

    void showMoreGame();
    void showAbout();
}
