/*
 * Sends SDK events to every registered EventsReceiver. Each notify method calls each receiver
 * directly on the notifying thread, in the order the receivers were added.
 */
package com.valmelor.sdk.internal

import com.valmelor.sdk.EventsReceiver
import com.valmelor.sdk.UserInfo

internal object EventDispatcher {

    /**
     * Receivers are never removed and duplicates are not checked, so a receiver added twice is
     * notified twice for each event.
     */
    private val receivers = mutableListOf<EventsReceiver>()

    fun addReceiver(receiver: EventsReceiver) {
        receivers += receiver
    }

    fun notifyLoginFailure() {
        for (receiver in receivers) {
            receiver.onLoginFailure()
        }
    }

    fun notifyLogout() {
        for (receiver in receivers) {
            receiver.onLogout()
        }
    }

    fun notifyPaySuccess() {
        for (receiver in receivers) {
            receiver.onPaySuccess()
        }
    }

    fun notifyLoginSuccess(userInfo: UserInfo) {
        for (receiver in receivers) {
            receiver.onLoginSuccess(userInfo)
        }
    }

    fun notifyPayFailure(error: String) {
        for (receiver in receivers) {
            receiver.onPayFailure(error)
        }
    }

    fun notifyRealnameAuthSuccess(value: Int){
        for (receiver in receivers) {
            receiver.onRealnameAuthSuccess(value)
        }
    }
    fun notifyExitGame(){
        for (receiver in receivers) {
            receiver.onExitGame()
        }
    }
}
