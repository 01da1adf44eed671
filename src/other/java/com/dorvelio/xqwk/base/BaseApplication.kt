/*
 * Sets up process-wide services when the application starts. MultiDex is installed in
 * attachBaseContext; onCreate then stores the static context and sets up the greenDAO database,
 * the logger, the Picasso singleton and the Bugly upgrade and hotfix settings, with a patch
 * listener that toasts each event. The companion object hands the context, the database, a
 * DaoSession and the RefWatcher to the rest of the app, so its getters work only after onCreate
 * has stored the context.
 */
package com.dorvelio.xqwk.base

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.widget.Toast
import androidx.multidex.MultiDex
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import com.squareup.picasso.Picasso
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.interfaces.BetaPatchListener
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.constant.Constant
import com.dorvelio.xqwk.greendao.DaoManager
import com.dorvelio.xqwk.greendao.DaoMaster
import com.dorvelio.xqwk.greendao.DaoSession
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import java.util.Locale
import kotlin.properties.Delegates

class BaseApplication : Application() {

    private var  refWatcher: RefWatcher? = null
    companion object {
        private val appTag = "MyApplication"
        /**
         * Every companion getter reads this. Delegates.notNull throws IllegalStateException if it
         * is read before onCreate assigns it, and the private setter stops outside code from
         * replacing it.
         */
        var context: Context by Delegates.notNull()
            private set
        private lateinit var instance: BaseApplication
        private fun setInstance(application: BaseApplication) {
            instance = application
        }

        fun getInstance(): BaseApplication {
            return instance
        }
        /**
         * Casts the stored context to reach the application, but the session itself comes from
         * DaoManager, which onCreate initialises, not from the daoSession field.
         */
        fun getDaoSession(): DaoSession {
            val application: BaseApplication = (context.applicationContext as BaseApplication)
            return DaoManager.getInstance().daoSession
        }
        /**
         * Returns the writable database opened in initDatabase, so this only works after that step
         * of onCreate has run.
         */
        fun getDb(): SQLiteDatabase {
            val application: BaseApplication = (context.applicationContext as BaseApplication)
            return application.db
        }
        /**
         * Deletes every row through the community, open-door-name and open-door-record DAOs. It
         * reads context, so it cannot run before onCreate.
         */
        fun cleanDB() {
            val daoSession = getDaoSession()
            daoSession.communityDao.deleteAll()
            daoSession.openDoorNameDao.deleteAll()
            daoSession.openDoorRecordDao.deleteAll()
        }
        fun getRefWatcher(context: Context): RefWatcher? {
            val application: BaseApplication = (context.applicationContext as BaseApplication)
            return application.refWatcher
        }
    }
    private lateinit var mHelper: DaoMaster.DevOpenHelper
    private lateinit var db: SQLiteDatabase
    private lateinit var mDaoMaster: DaoMaster
    private lateinit var daoSession: DaoSession

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
     * before any other application code needs them.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
    override fun onCreate() {
        super.onCreate()
        // Stored first because the companion getters and the setup steps below depend on it.
        Companion.context = applicationContext
        if (!Constant.IS_RELEASE) {
        }
        // 创建帮助对象
        DaoManager.init(this)
        // Opens the database handle that getDb returns; getDaoSession goes through DaoManager
        // instead.
        initDatabase()
        initLogger()
        // Picasso accepts a singleton only once and only before its first use, so it is installed
        // during startup.
        Picasso.setSingletonInstance(Picasso.Builder(this).build())
        // true表示app启动自动初始化升级模块; false不会自动初始化;
        Beta.autoInit = true

        // true表示初始化时自动检查升级; false表示不会自动检查升级,需要手动调用Beta.checkUpgrade()方法;
        Beta.autoCheckUpgrade = true

        // 设置升级检查周期为60s，60s内SDK不重复向后台请求策略;
        Beta.upgradeCheckPeriod = 60 * 1000L

        // 设置启动延时为1s，APP启动1s后初始化SDK，避免影响APP启动速度;
        Beta.initDelay = 1 * 1000L

        // 设置通知栏大图标，largeIconId为项目中的图片资源;
        Beta.largeIconId = R.mipmap.wk_icon

        // 设置通知栏小图标，smallIconId为项目中的图片资源id;
        Beta.smallIconId = R.mipmap.wk_icon

        // 设置更新包存储路径为公共下载目录
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

        // 设置点击消息时是否显示中断策略
        Beta.showInterruptedStrategy = true

        // 只在以下Activity上显示升级弹窗
        Beta.canShowUpgradeActs.add(Home_Activity::class.java)
        Beta.canShowUpgradeActs.add(MainActivity::class.java)

        // 自定义版本升级提示框布局
        Beta.upgradeDialogLayoutId = R.layout.dialog_update

        // 自定义升级策略提示框布局
        Beta.tipsDialogLayoutId = R.layout.dialog_update_tip

        /* 开启热更新 */
        Beta.enableHotfix = true

        /* 设置是否自动下载补丁 */
        Beta.canAutoDownloadPatch = true
        /* 设置是否提示用户重启应用（当补丁下载完成并进行应用时） */
        Beta.canNotifyUserRestart = true
        /* 设置是否自动应用补丁 */
        Beta.canAutoPatch = true

        /*补丁回调*/
        Beta.betaPatchListener = object : BetaPatchListener {
            // Each patch callback only shows its argument, or a fixed label for rollback, as a
            // short toast on the application context.
            override fun onPatchReceived(patchFileUrl: String) {
                Toast.makeText(applicationContext, patchFileUrl, Toast.LENGTH_SHORT).show()
            }

            // The percent is savedLength * 100 / totalLength in integer math. For example, 512 of
            // 2048 bytes gives 25, shown as the downloading text followed by 25%. A zero total
            // shows 0 instead of dividing by zero.
            override fun onDownloadReceived(savedLength: Long, totalLength: Long) {
                Toast.makeText(applicationContext, String.format(Locale.getDefault(),
                        "%s %d%%",
                        Beta.strNotificationDownloading,
                        (if (totalLength == 0L) 0L else savedLength * 100 / totalLength).toInt()), Toast.LENGTH_SHORT).show()
            }

            override fun onDownloadSuccess(patchFilePath: String) {
                Toast.makeText(applicationContext, patchFilePath, Toast.LENGTH_SHORT).show()
            }

            override fun onDownloadFailure(msg: String) {
                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onApplySuccess(msg: String) {
                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onApplyFailure(msg: String) {
                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onPatchRollback() {
                Toast.makeText(applicationContext, "onPatchRollback", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds the pretty format with thread info, five method lines taken after an offset of 7
     * stack frames, and the MyTAG tag.
     */
    private fun initLogger() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)// 显示线程信息|默认值为true
                .methodCount(5)// 方法数showThreadInfo为true才有作用|默认值2
                .methodOffset(0 + 7)// 偏移值|默认值0
                .tag("MyTAG")// （建议贴上自己的“水印”）
                .build()
        // This adapter prints nothing; debug builds log once through the default adapter below.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
            override fun log(priority: Int, tag: String?, message: String) {
                formatStrategy.log(priority, tag, message)
            }
        })
        // Only non-release builds get the default adapter, so release builds print nothing through
        // Logger.
        if (!Constant.IS_RELEASE) {
            Logger.addLogAdapter(AndroidLogAdapter())
        }
    }

    private fun initDatabase() {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so stored rows do not survive an upgrade.
        mHelper = DaoMaster.DevOpenHelper(this, "CityCommunity-db", null)
        db = mHelper.writableDatabase
        mDaoMaster = DaoMaster(db)
        daoSession = mDaoMaster.newSession()
    }

    /**
     * Returns RefWatcher.DISABLED inside LeakCanary's heap-analysis process; otherwise it installs
     * LeakCanary and returns its watcher.
     */
    private fun initLeakCanary(): RefWatcher {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return RefWatcher.DISABLED
        }
        return LeakCanary.install(this)
    }

}
