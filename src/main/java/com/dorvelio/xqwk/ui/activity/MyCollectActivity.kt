/*
 * Shows a two-tab "my collection" screen with a back button and a single text view whose
 * empty-state message follows the selected tab.
 */
package com.dorvelio.xqwk.ui.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import kotlinx.android.synthetic.main.activity_my_collect.*

class MyCollectActivity : BaseActivity(){


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)

        img_my_collect_back.setOnClickListener{
            finish()
        }

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout_my_collect)

        val tab = tabLayout.newTab()
        tab.text = "收藏的商品"
        tabLayout.addTab(tab)
        val tab2 = tabLayout.newTab()
        tab2.text = "收藏的店铺"
        tabLayout.addTab(tab2)

        // The first addTab already selected tab 0 before this listener was attached. So the text
        // view keeps its layout text until the user switches tabs.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // tab is nullable, so a null tab gives a null position and matches neither branch.
                // Position 0 is the first tab added, 收藏的商品, and position 1 is the second.
                when (tab?.position) {
                    0 -> {
                        tv_my_collect.text = "暂无收藏商品"

                    }
                    1 -> tv_my_collect.text = "暂无收藏店铺"
                }
            }

        })
    }
}
