package adcore

/**
 * The Pangle (CSJ) ids of the app's ad slots.
 */
interface AdDataCore {
    val pangleAppId: String
    val pangleBannerIds: List<String>
    val pangleInterstitialMixedId: String
    val pangleNativeIds: List<String>
    val pangleOpenId: String
    val pangleRewardId: String
}
