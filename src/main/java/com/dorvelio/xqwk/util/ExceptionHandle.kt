package com.dorvelio.xqwk.util

import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * Maps a request's Throwable to a message for the user and stores the matching ErrorStatus code,
 * which the caller reads right after from errorCode.
 * HTTP 401 gives code 401, so the screens send the user back to the login.
 */
object ExceptionHandle {

    @JvmField
    var errorCode = ErrorStatus.serverErrorCode
    @JvmField
    var errorMsg = "请求失败，请稍后重试"

    fun handleException(e: Throwable): String {
        e.printStackTrace()
        when (e) {
            is HttpException -> if (e.code() == ErrorStatus.instance.unauthorizedCode) {
                errorMsg = "登录过时，请重新登录"
                errorCode = ErrorStatus.instance.unauthorizedCode
            } else {
                errorMsg = "服务器异常"
                errorCode = ErrorStatus.serverErrorCode
            }
            is SocketTimeoutException -> {
                errorMsg = "网络连接超时"
                errorCode = ErrorStatus.timeoutErrorCode
            }
            is ConnectException, is UnknownHostException -> {
                errorMsg = "网络连接异常"
                errorCode = ErrorStatus.networkErrorCode
            }
            is JsonParseException, is JSONException, is ParseException -> {
                errorMsg = "数据解析异常"
                errorCode = ErrorStatus.paramErrorCode
            }
            is IllegalArgumentException -> {
                errorMsg = "参数错误"
                errorCode = ErrorStatus.paramErrorCode
            }
            else -> {
                errorMsg = "未知错误"
                errorCode = ErrorStatus.serverErrorCode
            }
        }
        return errorMsg
    }
}
