/*
 * Measures and empties the app's cache directories: the internal one always, and the external one
 * only while external storage is mounted. Sizes come from a recursive walk that sums file lengths,
 * and formatSize turns the total into a short text. Clearing deletes depth-first, so each
 * directory is empty before its own delete.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * 本应用数据清除管理器
 */
object DataCleanManager {

    /**
     * 获取缓存大小
     * @param context
     * @return
     * @throws Exception
     */
    @Throws(Exception::class)
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFileSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFileSize(context.externalCacheDir)
        }
        return formatSize(cacheSize.toDouble())
    }

    /**
     * 清除缓存
     * @param context
     */
    fun clearCache(context: Context) {
        deleteDirectory(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDirectory(context.externalCacheDir)
        }
    }

    /**
     * 递归删除目录树
     * @param path
     * @return
     */
    private fun deleteDirectory(path: File?): Boolean {
        if (path != null && path.isDirectory) {//如果是目录下有二级目录，则递归删除
            val children = path.list()//得到当前目录下的所有文件名数组
            val size = children.size
            // Stops at the first child that cannot be deleted and returns false, leaving later
            // siblings and the parent in place; clearCache ignores this result.
            for (i in 0..size - 1) {
                val success = deleteDirectory(File(path, children[i]))
                if (!success) {//删除失败，则返回false
                    return false
                }
            }
        }
        return path!!.delete()//删除当前目录下所有文件名后，删除当前目录
    }

    /**
     * 获取文件夹大小
     * @param directory
     * @return
     */
    @Throws(Exception::class)
    fun getFileSize(directory: File?): Long {
        var sum = 0L
        // Any exception, such as a null directory or a failing listFiles, is printed and the sum
        // gathered so far is returned. The caller then gets a partial size instead of an error.
        try {

            val files = directory!!.listFiles()//得到当前目录下的所有文件

            for (file in files!!) {
                sum += if (file.isDirectory) {
                    getFileSize(file)//递归到底部
                } else {
                    file.length()//累加文件大小
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sum
    }



    /**
     * 格式化文件大小
     * @param size
     * @return
     */
    fun formatSize(size: Double): String {
        val kileByte = size / 1024
        // Each step divides by 1024 and stops at the first unit below 1024, rounding half up to
        // two places. For example, 1,536 bytes gives 1.5, shown as "1.50K", and 5,242,880 bytes
        // gives 5120 KB, shown as "5.00M". Anything under 1,024 bytes gives "0K".
        if (kileByte < 1) {
            return "0K"
        }

        val megaByte = kileByte / 1024
        if (megaByte < 1) {
            val resultKB = BigDecimal(kileByte.toString())

            return resultKB.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K"
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val resultMB = BigDecimal(megaByte.toString())
            return resultMB.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M"
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val resultGB = BigDecimal(gigaByte.toString())
            return resultGB.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
        }
        val resultTB = BigDecimal(teraBytes)
        return (resultTB.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB")
    }
}
