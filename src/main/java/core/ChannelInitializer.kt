package core

import com.zenvirex.baselib.beans.AppConfig
import config.AppConfigState

/**
 * A run may name another channel than the build's with -Dapp.channel=<AppConfig constant>.
 */
object ChannelInitializer {
    fun initialize() {
        System.getProperty("app.channel")?.let { AppConfigState.appConfig = AppConfig.valueOf(it) }
    }
}
