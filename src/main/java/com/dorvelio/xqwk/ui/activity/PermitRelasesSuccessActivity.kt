/*
 * Shows the permit issued by PermitRelaseActivity as a QR code. onCreate reads the id from the
 * "permitid" extra and, if it is present, encodes it into a 400 by 400 image, passing the app icon
 * as the logo bitmap. A close button finishes the screen.
 */
package com.dorvelio.xqwk.ui.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.zxing.WriterException
import com.dorvelio.xqwk.R
import com.yzq.zxinglibrary.encode.CodeCreator

import kotlinx.android.synthetic.main.activity_permit_relases_success.*

class PermitRelasesSuccessActivity : AppCompatActivity() {
    private var permitId:String ? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permit_relases_success)
        img_permit_relase_succcess_close.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        permitId = this.intent.extras?.getString("permitid")

        // A missing or empty id, or a WriterException while encoding, leaves the image view as the
        // layout defines it.
        if(!permitId.isNullOrEmpty()){
            try {
                val codeBitmap = BitmapFactory.decodeResource(resources, R.mipmap.wk_icon)
                val avatar  = CodeCreator.createQRCode(permitId,400,400,codeBitmap)
                img_permit_relase_success.setImageBitmap(avatar)
            }catch (e: WriterException){
                e.printStackTrace()
            }
        }
    }
}
