package ads

/**
 * The Tencent GDT ids of the app's ad slots, and the slots AdManager loads from them.
 */
interface AdIds {
    val qqAppId: String
    val qqBannerIds: List<String>
    val qqInterstitialHalfId: String
    val qqNativeIds: List<String>
    val qqOpenId: String
    val qqRewardId: String

    fun appId() = qqAppId
    /** Banner views. */
    fun nativeIds() = qqBannerIds
    /** Native express (feed) views. */
    fun bannerIds() = qqNativeIds
    fun nativeId() = qqInterstitialHalfId
    fun feedId() = qqRewardId
    fun bannerId() = qqOpenId
}
