/*
 * Chooses the GameSdkApi implementation by the class name stored under a config key and builds it
 * through its public no-argument constructor. A rejected name or any Exception falls back to
 * PluginHostImpl.
 */
package com.valmelor.sdk.internal

import android.content.Context
import com.valmelor.sdk.util.getConfigString
import com.valmelor.sdk.util.isNotNullOrEmpty

internal class GameSdkApiFactoryImpl : GameSdkApi.Factory {

  private fun createDefaultApi(): GameSdkApi = PluginHostImpl()
  override fun create(context: Context): GameSdkApi {
    val apiClassName = context.getConfigString("KY_GAME_SDK_API_IMPL")
    val api: GameSdkApi = if (apiClassName.isNotNullOrEmpty()) {
      try {
        val apiClass = Class.forName(apiClassName)
        val constructor = apiClass.getConstructor()
        constructor.newInstance() as GameSdkApi
      } catch (e: Exception) {
        createDefaultApi()
      }
    } else {
      createDefaultApi()
    }
    return api
  }
}
