/*
 * Event name strings shared by native code and React Native listeners.
 */
package com.garvevex.constant

object RnEvent {
    /**
     * 扫码完成事件
     */
    const val ON_SCAN_FINISH_BLOCK = "onScanFinishBlock"
    const val APP_NET_CONNECT_STATE_CHANGE = "APP_NET_CONNECT_STATE_CHANGE"
}
