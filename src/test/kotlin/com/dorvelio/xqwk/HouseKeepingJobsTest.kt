/*
 * Drives the housekeeping screen's service grid. It first checks the six service names in the
 * grid's order. Tapping the first cell starts no screen and shows only the dialog tagged with its
 * not-open message. Tapping the fifth cell starts the temporary-cleaning screen, and that screen's
 * add button shows the same dialog.
 */
package com.dorvelio.xqwk

import android.os.Looper
import android.widget.GridView
import com.dorvelio.xqwk.ui.activity.HouseKeepingTemporaryShowActivity
import com.dorvelio.xqwk.ui.activity.HouseKingActivity
import kotlinx.android.synthetic.main.activity_house_keeping_temporary_show.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HouseKeepingJobsTest {

    @Test
    fun serviceGridOpensTemporaryCleaningAndTheRestAreNotOpenYet() {
        val a = Robolectric.buildActivity(HouseKingActivity::class.java).setup().get()
        val grid = a.findViewById<GridView>(R.id.gridview_housekeeping)
        assertEquals(listOf("长期钟点工", "保姆", "看护老人", "育婴嫂", "临时保洁", "月嫂"),
                (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as Map<*, *>)["name"] })
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        // Fragment commits run as posted main-looper tasks, so the looper is idled before the tag
        // lookup can find the dialog.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(a.fragmentManager.findFragmentByTag("该功能暂未开放"))
        assertNull(shadowOf(a).nextStartedActivity)

        grid.performItemClick(grid.getChildAt(4), 4, 4)
        // Robolectric only records the intent the fifth tap started, so the test builds that
        // screen itself from the intent.
        val show = Robolectric.buildActivity(HouseKeepingTemporaryShowActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        show.btn_temporary_clean_add.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(show.fragmentManager.findFragmentByTag("该功能暂未开放"))
    }
}
