package com.dorvelio.xqwk.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.widget.Toast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

// ---------- toasts (posted to the main thread, so a worker thread may call them too) ----------

private fun makeToast(context: Context, msg: String?, duration: Int, gravity: Int?) {
    val appContext = context.applicationContext ?: context
    val show = Runnable {
        val toast = Toast.makeText(appContext, msg, duration)
        if (gravity != null) toast.setGravity(gravity, 0, 0)
        toast.show()
    }
    if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
}

fun showToast(context: Context, msg: String) = makeToast(context, msg, Toast.LENGTH_SHORT, null)

@JvmName("showToastOn")
fun Context.showToast(msg: String) = makeToast(this, msg, Toast.LENGTH_SHORT, null)

fun toast(context: Context, msg: String) = makeToast(context, msg, Toast.LENGTH_SHORT, null)

@JvmName("toastOn")
fun Context.toast(msg: String) = makeToast(this, msg, Toast.LENGTH_SHORT, null)

fun Toasts(context: Context, msg: String) = makeToast(context, msg, Toast.LENGTH_SHORT, null)

fun Context.showToastCenter(msg: String?) = makeToast(this, msg, Toast.LENGTH_SHORT, Gravity.CENTER)

fun showSuccessToast(context: Context, msg: String) = makeToast(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER)

// ---------- "open the settings?" dialogs: a permission was refused for good ----------

private fun showSettingsDialog(context: Context, msg: String, action: String, withPackage: Boolean) {
    AlertDialog.Builder(context)
            .setMessage(msg)
            .setNegativeButton("取消", null)
            .setPositiveButton("去设置") { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(action)
                if (withPackage) intent.data = Uri.fromParts("package", context.packageName, null)
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            .show()
}

fun showSettingDialog(context: Context, msg: String) =
        showSettingsDialog(context, msg, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, true)

fun showMessage(context: Context, msg: String) = showSettingDialog(context, msg)

fun showHint(context: Context, msg: String) = showSettingDialog(context, msg)

fun showTip(context: Context, msg: String) = showSettingDialog(context, msg)

fun showGoSettingDialog(context: Context, msg: String) = showSettingDialog(context, msg)

fun showGoToSettingDialog(context: Context, msg: String) = showSettingDialog(context, msg)

// ---------- permissions and location ----------

fun checkPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

fun hasPermission(context: Context, permission: String): Boolean = checkPermission(context, permission)

fun isLocationEnabled(context: Context): Boolean {
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
}

/**
 * Offers to open the location settings when location is off; does nothing when it is on.
 */
fun enableGps(context: Context) {
    if (!isLocationEnabled(context)) {
        showSettingsDialog(context, "是否去设置中打开定位服务？", Settings.ACTION_LOCATION_SOURCE_SETTINGS, false)
    }
}

// ---------- ids and versions ----------

fun getUuid(): String = UUID.randomUUID().toString()

fun uuid(): String = getUuid()

fun Context.getVersionName(): String = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

fun getVerName(context: Context): String = context.getVersionName()

// ---------- bitmaps, for sharing ----------

/**
 * Draws the view as it is laid out now; null if it has no size yet.
 */
fun captureView(view: View): Bitmap? {
    if (view.width <= 0 || view.height <= 0) return null
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

fun captureViewToFile(view: View): Bitmap? = captureView(view)

fun createBitmapFromView(view: View): Bitmap? = captureView(view)

/**
 * Writes the bitmap as a PNG into the app's pictures folder and returns the file's path, or null
 * if it could not be written.
 */
fun saveBitmapToFile(context: Context?, bitmap: Bitmap): String? {
    if (context == null) return null
    val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
    val file = File(directory, "share_" + System.currentTimeMillis() + ".png")
    return try {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        file.absolutePath
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun saveBitmap(context: Context, bitmap: Bitmap): String? = saveBitmapToFile(context, bitmap)

fun bitmapToByteArray(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
    val output = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
    if (needRecycle) bitmap.recycle()
    return output.toByteArray()
}

fun bitmapToThumbData(bitmap: Bitmap, needRecycle: Boolean): ByteArray = bitmapToByteArray(bitmap, needRecycle)

/**
 * A transaction id for a WeChat request: the type followed by the current time.
 */
fun buildTransaction(type: String): String = type + System.currentTimeMillis()

fun createTransaction(type: String): String = buildTransaction(type)
