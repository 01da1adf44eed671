/*
 * Process-wide sender singleton whose IBTSend calls are all forwarded to one BTSendImpl through
 * class delegation.
 */
package com.selravo.sigmeshlib.bluetooth

import com.selravo.sigmeshlib.bluetooth.constant.CountDownEvent
import com.selravo.sigmeshlib.bluetooth.impl.BTSendImpl
import com.selravo.sigmeshlib.bluetooth.impl.IBTSend

class RDBTSend : IBTSend by BTSendImpl() {

    companion object {
        @Volatile
        private var instance: RDBTSend? = null
        @JvmStatic
        fun getInstance(): RDBTSend = instance ?: synchronized(this) {
            instance ?: RDBTSend().also { instance = it }
        }
    }
}
