package adcore

/**
 * The Pangle (CSJ) ids of the app's ad slots, and the slots AdManager loads from them.
 */
interface AdDataCore {
    val pangleAppId: String
    val pangleBannerIds: List<String>
    val pangleInterstitialMixedId: String
    val pangleNativeIds: List<String>
    val pangleOpenId: String
    val pangleRewardId: String

    fun pangleAppId() = pangleAppId
    fun primaryBannerIds() = pangleBannerIds
    fun primaryRewardId() = pangleRewardId
    fun secondaryIds() = pangleNativeIds
    fun interstitialId() = pangleInterstitialMixedId
    fun splashId() = pangleOpenId
}
