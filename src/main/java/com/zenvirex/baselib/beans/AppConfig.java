package com.zenvirex.baselib.beans;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * One fixed set of feature switches for each distribution channel. Every flag is final and set
 * once when the class loads, so a channel's behaviour changes only by editing its row here. In
 * every row, IsChina and IsGooglePlay are opposite, and ShowTapAdIcon is true only where ShowTapAd
 * is also true.
 */
public enum AppConfig {

    /**
     * Each row passes positional booleans in constructor order, and the trailing labels are the
     * only guide to which is which. A swapped pair still compiles, so keep all thirteen values
     * lined up with their labels.
     */
    Pro(
        false,//IsChina
        true,//IsGooglePlay
        false,//ShowGamezop
        false,//ShowTapAd
        false,//ShowTapAdIcon
        false,//DircetDownload
        false,//ForceNativeQQ
        false,//ForceSplashQQ
        false,//ForceInterstitialQQ
        false,//ForceBannerQQ
        false,//ShowNativeOnTop
        true,//AskPermissionOnStart
        false//OneTimeAd
    ),
    Googleplay(
        false,//IsChina
        true,//IsGooglePlay
        true,//ShowGamezop
        false,//ShowTapAd
        false,//ShowTapAdIcon
        true,//DircetDownload
        false,//ForceNativeQQ
        false,//ForceSplashQQ
        false,//ForceInterstitialQQ
        false,//ForceBannerQQ
        false,//ShowNativeOnTop
        true,//AskPermissionOnStart
        false//OneTimeAd
    ),
    Huawei(
        true,//IsChina
        false,//IsGooglePlay
        false,//ShowGamezop
        true,//ShowTapAd
        false,//ShowTapAdIcon
        false,//DircetDownload
        true,//ForceNativeQQ
        false,//ForceSplashQQ
        false,//ForceInterstitialQQ
        false,//ForceBannerQQ
        true,//ShowNativeOnTop
        true,//AskPermissionOnStart
        false//OneTimeAd
    ),
    Honor(
        true,//IsChina
        false,//IsGooglePlay
        false,//ShowGamezop
        true,//ShowTapAd
        false,//ShowTapAdIcon
        false,//DircetDownload
        false,//ForceNativeQQ
        false,//ForceSplashQQ
        false,//ForceInterstitialQQ
        false,//ForceBannerQQ
        true,//ShowNativeOnTop
        true,//AskPermissionOnStart
        false//OneTimeAd
    ),
    /**
     * Vivo is the only channel with OneTimeAd set and one of two with ForceNativeQQ. Unlike
     * Huawei, it also turns off AskPermissionOnStart.
     */
    Vivo(
        true,//IsChina
        false,//IsGooglePlay
        false,//ShowGamezop
        true,//ShowTapAd
        true,//ShowTapAdIcon
        false,//DircetDownload
        true,//ForceNativeQQ
        false,//ForceSplashQQ
        false,//ForceInterstitialQQ
        false,//ForceBannerQQ
        true,//ShowNativeOnTop
        false,//AskPermissionOnStart
        true//OneTimeAd
    ),
    Xiaomi(
        true,//IsChina
        false,//IsGooglePlay
        true,//ShowGamezop
        true,//ShowTapAd
        true,//ShowTapAdIcon
        true,//DircetDownload
        false,//ForceNativeQQ
        false,//ForceSplashQQ
        false,//ForceInterstitialQQ
        false,//ForceBannerQQ
        true,//ShowNativeOnTop
        false,//AskPermissionOnStart
        false//OneTimeAd
    ),
    Oppo(
        true,//IsChina
        false,//IsGooglePlay
        true,//ShowGamezop
        true,//ShowTapAd
        true,//ShowTapAdIcon
        true,//DircetDownload
        false,//ForceNativeQQ
        false,//ForceSplashQQ
        false,//ForceInterstitialQQ
        false,//ForceBannerQQ
        true,//ShowNativeOnTop
        false,//AskPermissionOnStart
        false//OneTimeAd
    ),
    /**
     * Guanwang, Yingyongbao, Samsung and Ceshi have identical flags, and so do Xiaomi and Oppo.
     * Code that needs to tell these apart must compare the constant itself, not its flags.
     */
    Guanwang(
        true,//IsChina
        false,//IsGooglePlay
        true,//ShowGamezop
        true,//ShowTapAd
        true,//ShowTapAdIcon
        true,//DircetDownload
        false,//ForceNativeQQ
        false,//ForceSplashQQ
        false,//ForceInterstitialQQ
        false,//ForceBannerQQ
        true,//ShowNativeOnTop
        true,//AskPermissionOnStart
        false//OneTimeAd
    ),
    Yingyongbao(
        true,//IsChina
        false,//IsGooglePlay
        true,//ShowGamezop
        true,//ShowTapAd
        true,//ShowTapAdIcon
        true,//DircetDownload
        false,//ForceNativeQQ
        false,//ForceSplashQQ
        false,//ForceInterstitialQQ
        false,//ForceBannerQQ
        true,//ShowNativeOnTop
        true,//AskPermissionOnStart
        false//OneTimeAd
    ),
    Samsung(
        true,//IsChina
        false,//IsGooglePlay
        true,//ShowGamezop
        true,//ShowTapAd
        true,//ShowTapAdIcon
        true,//DircetDownload
        false,//ForceNativeQQ
        false,//ForceSplashQQ
        false,//ForceInterstitialQQ
        false,//ForceBannerQQ
        true,//ShowNativeOnTop
        true,//AskPermissionOnStart
        false//OneTimeAd
    ),
    Ceshi(
            true,//IsChina
            false,//IsGooglePlay
            true,//ShowGamezop
            true,//ShowTapAd
            true,//ShowTapAdIcon
            true,//DircetDownload
            false,//ForceNativeQQ
            false,//ForceSplashQQ
            false,//ForceInterstitialQQ
            false,//ForceBannerQQ
            true,//ShowNativeOnTop
            true,//AskPermissionOnStart
            false//OneTimeAd
    );

    /**
     * Built from values() during static initialisation, after all constants exist, so it holds
     * every channel in declaration order. Inserting or reordering rows changes that order and each
     * ordinal.
     */
    private static final EnumEntries<AppConfig> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final boolean IsChina;
    private final boolean IsGooglePlay;
    private final boolean ShowGamezop;
    private final boolean ShowTapAd;
    private final boolean ShowTapAdIcon;
    private final boolean DircetDownload;
    private final boolean ForceNativeQQ;
    private final boolean ForceSplashQQ;
    private final boolean ForceInterstitialQQ;
    private final boolean ForceBannerQQ;
    private final boolean ShowNativeOnTop;
    private final boolean AskPermissionOnStart;
    private final boolean OneTimeAd;

    /**
     * Returns the one shared list instead of the fresh array that each values() call creates.
     */
    public static EnumEntries<AppConfig> getEntries() {
        return ENTRIES;
    }

    /**
     * The parameter order gives every row above its meaning. ForceSplashQQ, ForceInterstitialQQ
     * and ForceBannerQQ are false in all of them.
     */
    AppConfig(boolean IsChina, boolean IsGooglePlay, boolean ShowGamezop, boolean ShowTapAd, boolean ShowTapAdIcon, boolean DircetDownload,
              boolean ForceNativeQQ, boolean ForceSplashQQ, boolean ForceInterstitialQQ, boolean ForceBannerQQ,
              boolean ShowNativeOnTop, boolean AskPermissionOnStart, boolean OneTimeAd) {
        this.IsChina = IsChina;
        this.IsGooglePlay = IsGooglePlay;
        this.ShowGamezop = ShowGamezop;
        this.ShowTapAd = ShowTapAd;
        this.ShowTapAdIcon = ShowTapAdIcon;
        this.DircetDownload = DircetDownload;
        this.ForceNativeQQ = ForceNativeQQ;
        this.ForceSplashQQ = ForceSplashQQ;
        this.ForceInterstitialQQ = ForceInterstitialQQ;
        this.ForceBannerQQ = ForceBannerQQ;
        this.ShowNativeOnTop = ShowNativeOnTop;
        this.AskPermissionOnStart = AskPermissionOnStart;
        this.OneTimeAd = OneTimeAd;
    }

    /**
     * The getters only read final fields, so a channel's flags never change at runtime.
     */
    public final boolean getIsChina() {
        return this.IsChina;
    }

    public final boolean getIsGooglePlay() {
        return this.IsGooglePlay;
    }

    public final boolean getShowGamezop() {
        return this.ShowGamezop;
    }

    public final boolean getShowTapAd() {
        return this.ShowTapAd;
    }

    public final boolean getShowTapAdIcon() {
        return this.ShowTapAdIcon;
    }

    public final boolean getDircetDownload() {
        return this.DircetDownload;
    }

    public final boolean getForceNativeQQ() {
        return this.ForceNativeQQ;
    }

    public final boolean getForceSplashQQ() {
        return this.ForceSplashQQ;
    }

    public final boolean getForceInterstitialQQ() {
        return this.ForceInterstitialQQ;
    }

    public final boolean getForceBannerQQ() {
        return this.ForceBannerQQ;
    }

    public final boolean getShowNativeOnTop() {
        return this.ShowNativeOnTop;
    }

    public final boolean getAskPermissionOnStart() {
        return this.AskPermissionOnStart;
    }

    public final boolean getOneTimeAd() {
        return this.OneTimeAd;
    }
}
