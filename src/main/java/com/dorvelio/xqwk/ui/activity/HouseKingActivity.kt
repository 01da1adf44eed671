/*
 * Lists six housekeeping services in a grid and routes taps on them. Three parallel lists of
 * names, descriptions and drawables are combined by index into HashMaps under the keys name,
 * describe and imgid. SimpleAdapter maps those keys, in that order, onto the item layout's two
 * text views and its image view. Only position 4, the temporary cleaning entry, opens
 * HouseKeepingTemporaryShowActivity; each other position shows a DialogShow2.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.SimpleAdapter

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.dialog.DialogShow2

import kotlinx.android.synthetic.main.activity_house_king.*

import java.util.ArrayList
import java.util.HashMap

/*家政（没做）
* */
class HouseKingActivity : AppCompatActivity() {

    /**
     * Rows for SimpleAdapter, one map per service, filled in onCreate.
     */
    private val dataList = ArrayList<HashMap<String, Any>>()
    private lateinit var name: List<String>
    private lateinit var descibe: List<String>
    private lateinit var imgId: List<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_king)

        img_housekeeping_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })

        // name, descibe and imgId must have equal lengths in matching order, because the loop
        // below runs over name.indices and indexes all three lists.
        name = listOf("长期钟点工", "保姆", "看护老人", "育婴嫂", "临时保洁", "月嫂")
        descibe = listOf(
            "优秀阿姨定期上门",
            "烦心家务轻松解决",
            "健康护理陪同医疗",
            "营养护理科学早教",
            "提前预约 支持一周",
            "金牌认证 母婴呵护"
        )
        imgId = listOf(
            R.drawable.dw_house_keeping_long_employees,
            R.drawable.dw_house_keeping_babysetter,
            R.drawable.dw_house_keeping_look_older,
            R.drawable.dw_house_keeping_infants_nurses,
            R.drawable.dw_house_keeping_temporary_clean,
            R.drawable.dw_house_keeping_maternity_matron
        )
        // For i = 4 the map holds 临时保洁, 提前预约 支持一周 and the temporary-clean drawable.
        for (i in name.indices) {
            val item = HashMap<String, Any>()
            item.put("name", name[i])
            item.put("describe", descibe[i])
            item.put("imgid", imgId[i])
            dataList.add(item)
        }
        val gridView = findViewById<GridView>(R.id.gridview_housekeeping)

        // The from keys and to ids pair by position, so reordering one array without the other
        // mixes up the bindings; the Int stored under imgid is bound to the ImageView as a
        // drawable resource.
        val simpleAdapter = SimpleAdapter(
            this, dataList, R.layout.item_housekepping_gridview,
            arrayOf("name", "describe", "imgid"), intArrayOf(
                R.id.item_tv_grid_housekeeping_name,
                R.id.item_tv_grid_housekeeping_describe,
                R.id.item_img_grid_housekeeping
            )
        )
        gridView.setAdapter(simpleAdapter)
        gridView.setOnItemClickListener(itemClickListener)
    }

    /**
     * Created as a property at construction, before onCreate registers it on the grid.
     */
    private val itemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (position) {
                // Positions follow the order of the lists in onCreate; 4 is the temporary-clean
                // entry handled below.
                0, 1, 2, 3, 5 -> {
                    val dialogShow2 = DialogShow2()
                    dialogShow2.show(fragmentManager,"该功能暂未开放")

                }
                4 -> {
                    val intent = Intent(this@HouseKingActivity,HouseKeepingTemporaryShowActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }
}
