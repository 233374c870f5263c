package com.valmelor.sdk.internal

/**
 * 涉及的HTTP url以及插件组件名都在此。
 */
object Endpoints {
    /** The HTTPS service. */
    internal val FX_URL: String = System.getProperty("valmelor.fx.url", "https://gateway.vendor.example/")

    /** Host of the HTTPS service. */
    internal const val FX_HOST = "gateway.vendor.example"

    /** Alternative host of the HTTPS service. */
    internal const val TFX_HOST = "gateway-alt.vendor.example"

    /** The API service. */
    internal val API_URL: String = System.getProperty("valmelor.api.url", "https://service.vendor.example/")

    /* internal */ const val NETWORK_ERROR_MSG = "网络连接失败，请稍后重试"

    /* internal */ const val TIMEOUT_ERROR_MSG = "网络连接超时，请稍后重试"

    /* internal */ const val SERVER_ERROR_MSG = "服务器不稳定，请稍后重试"

    // Plugins
    const val PAY_REQUEST_JSON_KEY = "PAY_REQUEST_JSON"
    /**
     * Fully qualified class names of plugin components, started by name; they must match the class
     * names in the plugin modules.
     */
    const val LOGIN_ACTIVITY = "com.valmelor.sdk.plugin.login.LoginActivity"
    const val PAY_ACTIVITY = "com.valmelor.sdk.plugin.pay.PayActivity"
    const val EXIT_GUIDE_ACTIVITY = "com.valmelor.sdk.plugin.base.ui.ExitGameGuideActivity"
    const val REALNAME_AUTH_ACTIVITY = "com.valmelor.sdk.plugin.base.ui.RealNameAuthActivity"
    /**
     * Renaming any of these classes on the plugin side without updating this string breaks the
     * lookup.
     */
    const val VERSION_UPGRADE_SERVICE = "com.valmelor.sdk.plugin.base.service.VersionUpgradeService"
}
