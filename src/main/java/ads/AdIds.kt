package ads

/**
 * The Tencent GDT ids of the app's ad slots.
 */
interface AdIds {
    val qqAppId: String
    val qqBannerIds: List<String>
    val qqInterstitialHalfId: String
    val qqNativeIds: List<String>
    val qqOpenId: String
    val qqRewardId: String
}
