/*
 * Holds the callbacks for a rewarded video ad from the com.qq.e SDK, plus a listener that routes
 * SDK events to them. Errors go to the fail callback, a cached video goes to the success callback
 * with its ecpm, and a granted reward goes to the reward callback.
 */
package ads.provider

import app.ads.Reward
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

internal class RewardVideoAd(
    private val posId: String
) {

    private var rewardAd: RewardVideoAD? = null

    private var failCallback: (() -> Unit)? = null

    private var loadSuccessCallback: ((Int?) -> Unit)? = null

    private var rewardCallback: ((Reward) -> Unit)? = null

    private val adListener = object : RewardVideoADListener {
        override fun onADClick() {

        }

        override fun onADClose() {

        }

        override fun onADExpose() {

        }

        override fun onADLoad() {

        }

        override fun onADShow() {

        }

        override fun onError(error: AdError?) {
            println("reward load error:${error?.errorMsg}")
            failCallback?.invoke()
        }

        override fun onReward(map: MutableMap<String, Any>?) {
            // The SDK's reward map is ignored, and every reward is reported as Reward(1).
            rewardCallback?.invoke(Reward(1))
        }

        override fun onVideoCached() {
            // Success is signalled when the video is cached, not in onADLoad, so the ad can play
            // once the caller hears of it.
            loadSuccessCallback?.invoke(rewardAd?.ecpm)
        }

        override fun onVideoComplete() {

        }

    }

}
