/*
 * Receives share results from the WeChat Open SDK. onCreate builds an IWXAPI and hands it the
 * launching intent, which lets the SDK call back onResp with this activity as handler. onResp
 * turns the response error code into a short toast and closes the activity.
 */
package com.dorvelio.xqwk.wxapi

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var wxApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impower_success)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        wxApi.handleIntent(intent, this)

        wxApi.registerApp("YOUR_WX_APP_ID")

    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        //与分享有关
        var result: String? = null

        // ERR_OK, ERR_USER_CANCEL and ERR_AUTH_DENIED each get their own message. Any other code
        // falls to the else message, so the toast always has text.
        when (resp!!.errCode) {
            BaseResp.ErrCode.ERR_OK -> result = "分享成功"
            BaseResp.ErrCode.ERR_USER_CANCEL -> result = "取消分享"
            BaseResp.ErrCode.ERR_AUTH_DENIED -> result = "分享被拒绝"
            else -> result = "发送返回"
        }

        Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
        finish()
    }
}
