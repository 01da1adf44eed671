package com.dorvelio.xqwk.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat

import com.dorvelio.xqwk.R

import org.linphone.core.Core
import org.linphone.core.Factory
import org.linphone.core.TransportType

/**
 * The intercom service: holds the SIP core and the accounts it is given (Home_Activity gives the
 * user's own account and one per room). Started with startForegroundService on Android 8+, so it
 * goes to the foreground at once.
 */
class LinphoneService : Service() {

    private var core: Core? = null

    override fun onCreate() {
        super.onCreate()
        core = Factory.instance().createCore(null, null, this)
        core!!.start()
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "对讲", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.wk_icon)
                .setContentTitle("对讲服务运行中")
                .build()
        startForeground(1, notification)
        return START_STICKY
    }

    /**
     * Adds one SIP account: its credentials and a proxy config registering
     * sip:username@domain over the given transport; isDefault makes it the default account.
     */
    fun saveNewAccount(username: String, userId: String?, password: String?, displayName: String?,
                       prefix: String?, ha1: String?, domain: String, transport: TransportType, isDefault: Boolean) {
        val lc = core ?: return
        val factory = Factory.instance()
        val identity = factory.createAddress("sip:$username@$domain") ?: return
        identity.displayName = displayName
        identity.transport = transport
        val server = factory.createAddress("sip:$domain")!!
        server.transport = transport

        val proxyConfig = lc.createProxyConfig()
        proxyConfig.setIdentityAddress(identity)
        proxyConfig.setServerAddr(server.asStringUriOnly())
        proxyConfig.enableRegister(true)
        if (prefix != null) proxyConfig.dialPrefix = prefix

        lc.addAuthInfo(factory.createAuthInfo(username, userId, password, ha1, null, domain))
        lc.addProxyConfig(proxyConfig)
        if (isDefault) lc.setDefaultProxyConfig(proxyConfig)
    }

    override fun onDestroy() {
        instance = null
        core?.stop()
        core = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "linphone_service"

        /** The running service, null while it is not running. */
        var instance: LinphoneService? = null
            private set

        /** The running service's SIP core. */
        val lc: Core?
            get() = instance?.core
    }
}
