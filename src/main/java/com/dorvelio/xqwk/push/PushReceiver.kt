/*
 * Handles push-service callbacks: when a token arrives, it is saved through the Preference
 * delegate and broadcast with the message's brand name on the default EventBus, while the other
 * callbacks only log their message.
 */
package com.dorvelio.xqwk.push

import android.content.Context
import android.util.Log
import com.fomin.push.bean.PushCommandMsg
import com.fomin.push.bean.PushMsg
import com.fomin.push.core.BasePushReceiver
import com.google.gson.Gson
import com.dorvelio.xqwk.message.EvenPushToken
import com.dorvelio.xqwk.util.Preference
import org.greenrobot.eventbus.EventBus

class PushReceiver : BasePushReceiver() {

    var TAG = javaClass.simpleName

    /**
     * Every read and write of this property goes through the Preference delegate under the key
     * "push_token_key", with an empty string as the default.
     */
    private var pushToken: String by Preference("push_token_key", "")

    override fun onReceiveToken(context: Context?, msg: PushMsg?) {
        //接收Push服务器返回的token信息
        Log.d(TAG, "call onReceiveToken(): context=[$context], message=[${Gson().toJson(msg)}]")

        // A null message or null content is ignored, so the saved token stays as it was and no
        // event is posted.
        if (msg != null && msg.content != null) {
            pushToken = msg.content

            // Posting happens after the assignment, so subscribers are notified only after the new
            // token has been handed to the delegate.
            EventBus.getDefault().post(EvenPushToken(msg.content,msg.brand.name))
        }
    }

    /**
     * Command results are only logged and change no state.
     */
    override fun onCommandResult(context: Context?, command: PushCommandMsg?) {
        Log.d(TAG, "call onCommandResult(): context=[$context], message=[${Gson().toJson(command)}]")
    }

    override fun onNotificationMessageClicked(context: Context?, msg: PushMsg?) {
        //notification type messages被点击的时候被调用
        Log.d(TAG, " call onNotificationMessageClicked(): context=[$context], miPushMessage=[$msg]")
    }

    /**
     * Pass-through payloads are logged but not otherwise processed or forwarded.
     */
    override fun onReceivePassThroughMessage(context: Context?, msg: PushMsg?) {
        //pass-through type messages收到的时候被调用
        Log.d(TAG, " call onReceivePassThroughMessage(): context=[$context], msg=[$msg]")
    }

    override fun onNotificationMessageArrived(context: Context?, msg: PushMsg?) {
        //notification type messages收到的时候被调用
        Log.d(TAG, " call onNotificationMessageArrived(): context=[$context], miPushMessage=[$msg]")
    }
}
