/*
 * Application class that sets up the static context, the LeakCanary watcher, the greenDAO session,
 * logging, Bugtags and the Bugly upgrade and hotfix settings, all in onCreate. attachBaseContext
 * runs before onCreate and installs MultiDex and Tinker first. The companion getters cast the
 * application context back to this class. Because of that, they only work after onCreate has
 * assigned context and the fields. The patch listener shows each patch event, such as a path, a
 * progress value or a message, as a short toast.
 */
package com.dorvelio.xq.base

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.support.multidex.MultiDex
import android.widget.Toast
import com.bugtags.library.Bugtags
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.interfaces.BetaPatchListener
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.greendao.DaoMaster
import com.dorvelio.xqwk.greendao.DaoSession
import com.dorvelio.xqwk.ui.activity.Home_Activity
import com.dorvelio.xqwk.ui.activity.MainActivity
import java.util.Locale
import kotlin.properties.Delegates

class BaseApplication : Application() {
    /**
     * Stays null until onCreate runs, so getRefWatcher returns null before then, and
     * BaseActivity's safe call skips the watch.
     */
    private var refWatcher: RefWatcher? = null//oncreate之后才有
    private lateinit var db: SQLiteDatabase
    private lateinit var mHelper: DaoMaster.DevOpenHelper
    private lateinit var mDaoMaster: DaoMaster
    /**
     * getDaoSession applies !! to this field, so calling it before initDatabase has run throws a
     * NullPointerException.
     */
    private var mDaoSession: DaoSession? = null


    companion object {
        private lateinit var instance: BaseApplication
        private var TAG = "MyApplication"
        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it.
         */
        var context: Context by Delegates.notNull()  //kotlin中的延迟初始化变量
            private set

        /**
         * Going through applicationContext lets any activity or service context resolve to the
         * single application instance.
         */
        fun getRefWatcher(context: Context): RefWatcher? {
            val application = context.applicationContext as BaseApplication
            //LeakCanary.install() 会返回一个RefWatcher，用来检测 Activity 的内存泄露
            return application.refWatcher
        }

        fun getDaoSession(): DaoSession {
            val application = context.applicationContext as BaseApplication
            return application.mDaoSession!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        refWatcher = setupLeakCanary()
        initDatabase()
        initConfig()
        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 0)
        Beta.autoInit = true // true表示自动初始化
        Beta.autoCheckUpgrade = true// true表示初始化时自动检查升级
        // 60 * 1000 ms sets the upgrade check period to one minute. The next line delays SDK
        // initialization by 1 * 1000 ms, which is one second.
        Beta.upgradeCheckPeriod = 60 * 1000L//升级检查周期设置
        Beta.initDelay = 1 * 1000L//延迟初始化
        Beta.largeIconId = R.mipmap.wk_icon
        Beta.smallIconId = R.mipmap.wk_icon
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)//设置sd卡的Download为更新资源存储目录
        Beta.showInterruptedStrategy = true//设置开启显示打断策略
        // The upgrade dialog is limited to Home_Activity and MainActivity, and it is not shown on
        // any other screen.
        Beta.canShowUpgradeActs.add(Home_Activity::class.java)//只允许在这些Activity上显示更新弹窗
        Beta.canShowUpgradeActs.add(MainActivity::class.java)

        Beta.upgradeDialogLayoutId = R.layout.dialog_update //自定义升级弹窗的布局
        Beta.tipsDialogLayoutId = R.layout.dialog_update_tip

        Beta.enableHotfix = true //setEnableHotfix 可以设置开启热更新

        Beta.canAutoDownloadPatch = true //canAutoDownloadPatch 为true，表示自动下载补丁
        Beta.canNotifyUserRestart = true //canNotifyUserRestart 为true，表示提示用户可以使补丁生效
        Beta.canAutoPatch = true // 为true，表示自动更新补丁

        Beta.betaPatchListener = object : BetaPatchListener {

            override fun onPatchReceived(patchFileUrl: String) {
                Toast.makeText(applicationContext, patchFileUrl, Toast.LENGTH_SHORT).show()
            }

            // The progress is an integer percentage. For example, 512 of 2048 bytes gives 512 *
            // 100 / 2048 = 25, shown as "25%". A totalLength of 0 yields 0 instead of dividing by
            // zero.
            override fun onDownloadReceived(savedLength: Long, totalLength: Long) {
                Toast.makeText(applicationContext,
                        String.format(Locale.getDefault(), "%s %d%%",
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
        // 这里实现SDK初始化，appId替换成你的在Bugly平台申请的appId
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false)
    }

    private fun setupLeakCanary(): RefWatcher {
        // LeakCanary runs heap analysis in its own process, which also creates this Application.
        // That process gets DISABLED instead of a second install.
        return if (LeakCanary.isInAnalyzerProcess(this)) {
            RefWatcher.DISABLED
        } else LeakCanary.install(this)

    }

    private fun initConfig() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)  //显示线程信息是否显示
                .methodCount(5)  //方法数
                .methodOffset(7)  //隐藏之前的多少行的堆栈信息
                .tag("MyTAG")
                .build()
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
        Logger.addLogAdapter(AndroidLogAdapter())
    }

    /**
     * Opens or creates the "CityCommunity-db" database through greenDAO's DevOpenHelper on the
     * calling thread, here the main thread during onCreate. It then builds the single session that
     * getDaoSession returns.
     */
    private fun initDatabase() {
        //这里第三个参数可自己实现CursorFactory接口来个数据库通信的cursor
        mHelper = DaoMaster.DevOpenHelper(this, "CityCommunity-db", null)
        db = mHelper.writableDatabase
        mDaoMaster = DaoMaster(db)
        mDaoSession = mDaoMaster.newSession()
    }


    /**
     * This runs before onCreate. MultiDex has to be installed before any class from a secondary
     * dex file is loaded. Tinker is installed here as well, so that patches are in place before
     * application code runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        Beta.installTinker()
    }
}
