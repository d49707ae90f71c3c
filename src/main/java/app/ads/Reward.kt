package app.ads

/**
 * What a rewarded ad grants once it has been watched.
 */
class Reward(val amount: Int)
