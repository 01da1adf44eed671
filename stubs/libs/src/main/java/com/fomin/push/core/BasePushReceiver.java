// Stand-in for the fomin push library (com.fomin.push.core) BasePushReceiver: the receiver that a
// phone maker's push service reaches through the library. There is no push service here, so no
// broadcast carries push data and onReceive hands nothing on; the callbacks are the app's to override.
package com.fomin.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fomin.push.bean.PushCommandMsg;
import com.fomin.push.bean.PushMsg;

public abstract class BasePushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void onReceiveToken(Context context, PushMsg msg);

    public abstract void onCommandResult(Context context, PushCommandMsg command);

    public abstract void onNotificationMessageClicked(Context context, PushMsg msg);

    public abstract void onReceivePassThroughMessage(Context context, PushMsg msg);

    public abstract void onNotificationMessageArrived(Context context, PushMsg msg);
}
