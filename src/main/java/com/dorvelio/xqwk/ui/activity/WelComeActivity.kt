/*
 * Shows a swipeable guide on the first launch and sends later launches straight to StartActivity,
 * using the "isWelacome" preference as the marker. The pager holds three pages: two full-width
 * images and an inflated pageguide layout. Swiping onto the third page, or pressing the button
 * shown on the second, opens MainActivity and closes this screen.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_wel_come.*
import java.util.Timer

class WelComeActivity: BaseActivity() {

    private var welcomeFlag: String by Preference(this, "isWelacome", "")

    // Made on first use only: a Timer starts its thread at once.
    private val timer by lazy { Timer() }
    private val guideImages = listOf(R.mipmap.dw_welcome1, R.mipmap.dw_welcome2)
    private val pageViews = mutableListOf<View>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wel_come)

        // finish() does not end onCreate, so on this path the lines below still run and build the
        // pager.
        if(welcomeFlag != ""){//已看过引导页，直接进入启动界面
            startActivity(Intent(this@WelComeActivity, StartActivity::class.java))
            finish()
        }
        // Set as soon as the guide is shown, so leaving part way through still counts as having
        // seen it.
        welcomeFlag = "yes"
        btn_welcome.setOnClickListener {
            val intent = Intent(this,MainActivity::class.java)
            startActivity(intent)
            finish()
        }
        val group = LayoutInflater.from(this).inflate(R.layout.pageguide, null)

        pageViews.add(createGuideImage(R.mipmap.dw_welcome1))
        pageViews.add(createGuideImage(R.mipmap.dw_welcome2))
        // The guide is these three views, in this order. guideImages is not used to build it.
        pageViews.add(group)

        viewPager_weclome.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return pageViews.size
            }

            // The same View objects are reused for each position, so destroyItem must remove a
            // view before it can be added again.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val v = pageViews[position]
                container.addView(v)
                return v
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(pageViews[position])

            }
        }
        // With only three pages, a limit of 3 keeps every page attached once created.
        viewPager_weclome.setOffscreenPageLimit(3)
        viewPager_weclome.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Position 0 hides the button and sets the two indicator images; position 1 shows the
            // button and swaps them. Position 2 is the inflated layout, and reaching it opens
            // MainActivity at once.
            override fun onPageSelected(position: Int) {
                if(position == 0){
                    btn_welcome.visibility = View.INVISIBLE
                    img_show0.setImageResource(R.mipmap.ic_show0)
                    img_show1.setImageResource(R.mipmap.ic_show1)
                }else if(position == 1){
                    btn_welcome.visibility = View.VISIBLE
                    img_show0.setImageResource(R.mipmap.ic_show1)
                    img_show1.setImageResource(R.mipmap.ic_show0)
                }else if(position == 2){
                    val intent = Intent(this@WelComeActivity,MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        })
    }

    /**
     * The image fills the width, keeps its height to its content and is center-cropped.
     */
    fun createGuideImage(resource: Int): ImageView {
        return ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            setImageResource(resource)
        }
    }

}
