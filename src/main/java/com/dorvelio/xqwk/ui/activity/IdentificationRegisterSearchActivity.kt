/*
 * Lets the user pick a community of a given city by typing part of its name, and returns the
 * choice to the calling activity. onCreate reads the "city" extra and asks the presenter to load
 * that city's villages. On success, showCityVillages replaces every row of the local greenDAO
 * Community table with them. Each text edit then runs a LIKE query on that table into the shared
 * communities list that backs the adapter. A tap sets the chosen id and name as the result and
 * finishes, so searches only find rows after a load has succeeded.
 */
package com.dorvelio.xqwk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orhanobut.logger.Logger
import com.dorvelio.xq.base.BaseActivity
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.IdentificationCityVillages
import com.dorvelio.xqwk.greendao.Community
import com.dorvelio.xqwk.greendao.CommunityDao
import com.dorvelio.xqwk.mvp.presenter.IdentificationCommunityPresenterImpl
import com.dorvelio.xqwk.mvp.vieww.IdentificationCommunityView
import com.dorvelio.xqwk.ui.adapter.IdentificationGetCommunityAdapter
import com.dorvelio.xqwk.ui.dialog.DialogShow2
import com.dorvelio.xqwk.util.ErrorStatus
import com.dorvelio.xqwk.util.MultipleStatusView
import kotlinx.android.synthetic.main.activity_identification_register_search.*

class IdentificationRegisterSearchActivity : BaseActivity(), IdentificationCommunityView.View {
    // Assigned in onCreate before the presenter is used, because showLoading, hideLoading and
    // showError all drive it.
    lateinit var multipleStatusView: MultipleStatusView
    // The same list object is given to the adapter, the text watcher and the click listener, so it
    // is changed in place and the adapter is told with notifyDataSetChanged.
    private val communities = mutableListOf<Community>()
    private val identificationGetCommunityAdapter: IdentificationGetCommunityAdapter by lazy { IdentificationGetCommunityAdapter(this, communities) }
    private var notDataView: View? = null
    private lateinit var empty: ImageView
    private lateinit var enptyTip: TextView
    // Taken from the application's DAO session when the activity is constructed, before onCreate
    // runs.
    private val communityDao: CommunityDao = BaseApplication.getDaoSession().getCommunityDao()
    private val getCommunityPresenter: IdentificationCommunityPresenterImpl by lazy { IdentificationCommunityPresenterImpl() }

    private lateinit var cityData: String
    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun hideLoading() {
        multipleStatusView.showContent()
    }

    // Fills only the database and leaves communities and the adapter alone, so matches appear on
    // the next keystroke; for example three villages leave exactly three Community rows.
    override fun showCityVillages(result: IdentificationCityVillages) {
        Log.i("TAG", "获取数据成功 ：result=" + result)
        // Clearing first keeps rows from an earlier load from staying alongside the new ones.
        communityDao.deleteAll()
        val villages = result.data.villages
        val size = villages.size
        for (i in 0 until size) {
            val community: Community
            val name = villages.get(i)!!.name
            val id = villages.get(i)!!.id
            community = Community(name, id)
            communityDao.insert(community)

        }

    }


    override fun showError(errorMessage: String, errorCode: Int) {
        // A network error switches to the no-network state; any other code shows a DialogShow2
        // dialog, with the string used as its fragment tag.
        if (errorCode == ErrorStatus.networkErrorCode) {
            multipleStatusView.showNoNetwork()
        } else {
            val dialog1 = DialogShow2()
            dialog1.show(fragmentManager, "请将信息补充完整")
        }
        Log.i("TAG", "获取数据失败 ：errorMessage=" + errorMessage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification_register_search)
        multipleStatusView = findViewById(R.id.multiple_status_view)


        img_identification_back.setOnClickListener(onClickListener)
        // Throws if the intent has no extras; a missing "city" key gives the text "null", because
        // toString is called on the null value.
        cityData = this.intent.extras!!.get("city").toString()

        identificationGetCommunityAdapter.bindToRecyclerView(rcy_community)
        identificationGetCommunityAdapter.setOnItemClickListener(onItemClickListener)
        // Attached before loadCommunity so the callbacks have a view, and detached again in
        // onDestroy.
        getCommunityPresenter.attachView(this)
        getCommunityPresenter.loadCommunity(cityData)

        // The parent is passed only for layout parameters; false keeps the view from being added
        // to it.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, rcy_community.getParent() as ViewGroup, false)
        empty = notDataView!!.findViewById(R.id.empty_view_ic)
        empty.setVisibility(View.GONE)
        enptyTip = notDataView!!.findViewById(R.id.empty_view_tv)
        enptyTip.setText("不存在该关键字的小区名称，请输入正确的小区名称关键字")


        rcy_community.setLayoutManager(LinearLayoutManager(this))

        rcy_community.setAdapter(identificationGetCommunityAdapter)
        // beforeTextChanged empties the list and onTextChanged refills it. Deleting back to empty
        // queries "%%", which matches every name, so afterTextChanged clears the list once more.
        edit_coummity_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString() == "") {
                    communities.clear()
                    identificationGetCommunityAdapter.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                communities.clear()
                identificationGetCommunityAdapter.notifyDataSetChanged()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clears the session's cached entities so the query reads rows written by the
                // latest load.
                BaseApplication.getDaoSession().clear()

                // Match community names containing the typed text
                this@IdentificationRegisterSearchActivity.communities.addAll(communityDao.queryBuilder().where(CommunityDao.Properties.Name.like("%" + s + "%")).build().list())
                // Runs the same query a second time only to log its result.
                Logger.d("检索数据： " + communityDao.queryBuilder().where(CommunityDao.Properties.Name.like("%" + s + "%")).build().list())
                identificationGetCommunityAdapter.notifyDataSetChanged()
                // Set only when nothing matched; the adapter shows this view while its data is
                // empty.
                if (communities.size == 0) {
                    identificationGetCommunityAdapter.setEmptyView(notDataView)
                }

            }
        })


    }

    override fun onDestroy() {
        super.onDestroy()
        getCommunityPresenter.detachView()

    }

    private val onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
            // position indexes communities directly, so the list must still hold the row that was
            // shown.
            if (communities.size != 0) {
                var intent = Intent()
                // The id is turned into an Int and then into text, so 42 is sent as "42".
                intent.putExtra("CommunityID", communities.get(position).communityId.toInt().toString())
                intent.putExtra("CommunityName", communities.get(position).name)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }


        }
    }

    // Only the back image is handled; a click on any other id does nothing.
    private val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.img_identification_back -> finish()
            }
        }
    }


}
