/*
 * Loads the user's elevator communities, lists the floors of the chosen one, and asks the server
 * to open the elevator when a floor is tapped. onCreate attaches the presenter and requests the
 * list, which elevatorListSuccess turns into the community names, the full community list and the
 * floor list of the first community, and also saves it as JSON. A floor tap checks permissions,
 * packs that floor's devices into Base64 JSON and sends it through openDoor. If the server replies
 * that the machine is offline, openDoorSuccess falls back to Bluetooth. It broadcasts one iBeacon
 * per offline device UUID, and that broadcast is stopped after one second or sooner when the
 * scanner sees a matching beacon.
 */
package com.dorvelio.xqwk.ui.activity.elevator

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.a1anwang.okble.beacon.OKBLEBeBeaconManager
import com.a1anwang.okble.beacon.OKBLEBeacon
import com.a1anwang.okble.beacon.OKBLEBeaconManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.DoorMessageBean
import com.dorvelio.xqwk.bean.MyElevatorListBean
import com.dorvelio.xqwk.bean.OpenDoorSuccessBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.OpenDoorPersenter
import com.dorvelio.xqwk.mvp.vieww.OpenDoorView
import com.dorvelio.xqwk.ui.adapter.ElvatorAdapter
import com.dorvelio.xqwk.util.Base64
import com.dorvelio.xqwk.util.BluetoothUtils
import com.dorvelio.xqwk.util.MyAlertDialog
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.Toasts

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_elevator.*

import org.json.JSONArray
import org.json.JSONObject

class ElevatorActivity : BaseActivity(), OpenDoorView.View {
    /**
     * Returns false when the context is null or there is no active network, otherwise whether the
     * active network is available.
     */
    fun isNetworkConnected(context: Context?): Boolean {
        if (context != null) {
            val mConnectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable
            }
        }
        return false
    }

    /**
     * Built lazily over floorlist itself, so changing that list and calling notifyDataSetChanged
     * refreshes the rows.
     */
    private val adapter by lazy { ElvatorAdapter(this, floorlist) }
    private val userIdPref = Preference("userid", "")
    /**
     * Read and written through the Preference delegate under the key userid, with an empty
     * default.
     */
    private var userid: String by userIdPref
    private val openDoorPersenter: OpenDoorPersenter by lazy { OpenDoorPersenter() }

    override fun getDoorMessageSuccess(result: DoorMessageBean) {

    }

    /**
     * An empty list only changes the header text. Otherwise names and vids are added in the same
     * order as elevatorAllList, so a popup position indexes all three alike, and the first
     * community's floors are shown.
     */
    override fun elevatorListSuccess(result: MyElevatorListBean) {
        if (result.data.my_elevator_list.size == 0) {
            tv_open_room_message.text = "暂无可选择小区"
        } else {
            for (data in result.data.my_elevator_list) {
                fnameList.add(data.vname)
                vidList.add(data.vid)
            }
            tv_open_room_message.text = result.data.my_elevator_list[0].vname
            floorlist.addAll(result.data.my_elevator_list[0].open_elevator_info_list)
            elevatorAllList.addAll(result.data.my_elevator_list)
            adapter.notifyDataSetChanged()
            // Kept so openDoorSuccess can rebuild the list, which means a community list that
            // comes back empty leaves the previous saved value in place.
            floorlisthc = Gson().toJson(result.data)
        }
    }

    override fun getDoorMessageFailed(errorMessage: String?, errorCode: Int) {
        TODO("Not yet implemented")
    }

    var beaconType = 1
    var beaconMode = 2

    /**
     * Only code 0 is handled. Machine_online 1 means the server reached the machine, and any other
     * value tries the local Bluetooth route.
     */
    override fun openDoorSuccess(result: OpenDoorSuccessBean) {
        if (result.code == 0) {

            if (result.machine_online == 1) {
                Toasts(this@ElevatorActivity, "发送开梯成功！")
            } else {

                // When Bluetooth is unsupported or off, this shows a dialog and returns false, and
                // nothing is broadcast.
                if (isBluetoothReady()) {
                    // 蓝牙就绪
                    Toasts(this@ElevatorActivity, "发送开梯成功！")
                    // Scanning runs so that beaconScanCallback can stop the broadcast once the
                    // matching beacon is seen.
                    scanManager.startScanBeacon()

                    // Rebuilds the list from the JSON saved at the end of elevatorListSuccess,
                    // then picks the floor with elevatorIndex and floorindex, which the popup and item click
                    // set before opening.
                    val dataBean = Gson().fromJson(floorlisthc, MyElevatorListBean.Data::class.java)
                    // Every device UUID is started with the same beaconType and the floor_id at
                    // elevatorIndex and floorindex.
                    for (deviceUuid in result.outline_device_uuid) {
                        beBeaconManager.startIBeacon(
                            deviceUuid, beaconType,
                            dataBean.my_elevator_list.get(elevatorIndex).open_elevator_info_list.get(
                                floorindex
                            ).floor_id
                        )
                    }
                }

            }
        }
    }

    override fun openDoorFailed(errorMessage: String?, errorCode: Int) {

    }

    override fun putOpenDoorRecordSuccess(result: UserMessageSetSuccess) {
    }

    /**
     * setContentView must come before the synthetic view references, and attachView must come
     * before elevatorList so the result reaches this view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elevator)

        rcy_elevator.adapter = adapter

        openDoorPersenter.attachView(this)
        openDoorPersenter.elevatorList(userid)

        img_car_identification_back_elevator.setOnClickListener { finish() }

        line_open_room_message_show.setOnClickListener {
            val rankingPopupWindow = RankingPopupWindow(this@ElevatorActivity,
                    fnameList, tv_open_room_message.text.toString(),
                    object : RankingPopupWindow.Listener {
                        override fun onPopupWindowDismissListener() {

                        }
                        override fun onItemClickListener(position: Int) {
                            floorlist.clear()
                            // openDoorSuccess reads the chosen community's floors at this index.
                            elevatorIndex = position
                            // The position is used as an index into elevatorAllList, which is
                            // filled in the same loop and order as the names in fnameList.
                            floorlist.addAll(elevatorAllList.get(position).open_elevator_info_list)
                            adapter.notifyDataSetChanged()

                        }
                    }, line_open_room_message_show, 1.75, 40)
        }

        initBeaconManagers()

        // Each tap asks for the Bluetooth and location permissions, and a refusal offers to open
        // the settings instead.
        adapter.setOnItemClickListener { adapter, view, index ->
            val rxPermissions = RxPermissions(this)
            rxPermissions.request(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { granted ->
                    if (granted) {
                        val devicessMap = HashMap<String, String>()

                        var jsonDevices = JSONObject()
                        // There is one empty map per device of the tapped floor, and each one is
                        // replaced in the loop below.
                        var devicess: Array<HashMap<String, String>> =
                            Array(floorlist.get(index).device_info.size, { HashMap() })

                        // Recorded before the request, because openDoorSuccess reads it when the
                        // reply arrives.
                        floorindex = index
                        for ((index2, bean) in floorlist.get(index).device_info.withIndex()) {


                            var hashMap2 = HashMap<String, String>()

                            hashMap2.put("device_uid", bean.device_uid)
                            hashMap2.put("device_uuid", bean.device_uuid)
                            println("hashMap2${hashMap2}")
                            devicess.set(index2, hashMap2)
                        }
                        // For a floor with one device the payload is
                        // {"device_info":[{"device_uid":…,"device_uuid":…}],"unit_name":…,"floor_id":…,"floor_name":…}.
                        jsonDevices.put("device_info", JSONArray(devicess))
                        jsonDevices.put("unit_name", floorlist.get(index).unit_name)
                        jsonDevices.put("floor_id", floorlist.get(index).floor_id)
                        jsonDevices.put("floor_name", floorlist.get(index).floor_name)

                        // Taken from the ibeacon_uuid preference through the uuids delegate.
                        devicessMap.put(
                            "my_uuid",
                            uuids
                        )

                        devicessMap.put("open_door_type", "4")

                        // The JSON is encoded as UTF-8 bytes, Base64-encoded, then turned back
                        // into a String so it can travel as a map value.
                        devicessMap.put(
                            "elevator_info",
                            String(Base64.encodeBase64(jsonDevices.toString().toByteArray(Charsets.UTF_8)), Charset.forName("UTF-8"))
                        )

                        // The reply arrives in openDoorSuccess or openDoorFailed.
                        openDoorPersenter.openDoor(devicessMap)
                    } else
                        OpenSetting(this@ElevatorActivity, "是否去设置中打开权限？")
                }
        }
    }

    override fun dismissLoading() {
    }

    override fun showLoading() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // scanManager is set by initBeaconManagers in onCreate, so this relies on onCreate having
        // reached that call.
        scanManager.stopScan()
    }

    // 仅将 A-Z 转为小写，其余字符保持不变
    fun toLowerCase(str: String): String {
        val chars = str.toCharArray()
        for (i in chars.indices) {
            if (chars[i] >= 'A' && chars[i] <= 'Z') {
                chars[i] = chars[i] + 32
            }
        }
        // Characters are appended one by one, so the result has the same length and order as the
        // input.
        var result = ""
        for (c in chars) {
            result += c
        }
        return result
    }

    private val ibeaconUuidPref = Preference("ibeacon_uuid", "")
    private val floorListPref = Preference("floorlist", "")
    /**
     * Persisted under the floorlist key and holds the JSON written by elevatorListSuccess.
     */
    private var floorlisthc: String by floorListPref
    /**
     * This is the community index set by the popup, and it starts at 0 to match the first
     * community shown on load.
     */
    var elevatorIndex = 0
    /**
     * This is the floor index within floorlist, set on each floor tap.
     */
    var floorindex = 0
    var contentView: View? = null

    lateinit var scanManager: OKBLEBeaconManager
    var carImage: ImageView? = null
    var messageView: TextView? = null
    private var uuids: String by ibeaconUuidPref
    var uuidCache = ""

    private lateinit var beBeaconManager: OKBLEBeBeaconManager

    /**
     * Holds the one-second stop timer so the scan callback can cancel it.
     */
    var timerDisposable: Disposable? = null

    /**
     * These lists start empty, so a popup or tap before elevatorListSuccess has nothing to index.
     */
    var elevatorAllList: MutableList<MyElevatorListBean.Data.MyElevatorList> = ArrayList()
    var floorlist: MutableList<MyElevatorListBean.Data.MyElevatorList.open_elevator_info_list_bean> =
        ArrayList()
    var fnameList: MutableList<String> = ArrayList()
    var vidList: MutableList<Int> = ArrayList()

    /**
     * 启动Beacon广播结果回调监听
     */
    private val starBeaconListener = object : OKBLEBeBeaconManager.OKBLEStartBeaconListener {
        // Shows a short toast when the broadcast cannot start.
        override fun onStartFailure(errorMessage: String?) {

            Toast.makeText(this@ElevatorActivity, "该设备无法使用蓝牙开门", Toast.LENGTH_SHORT).show()

        }

        override fun onStartSuccess() {
            // The broadcast is limited to one second after it starts.
            timerDisposable =
                Observable.timer(1, TimeUnit.SECONDS).subscribe { beBeaconManager.stop() }
        }
    }


    private val beaconScanCallback = object : OKBLEBeaconManager.OKBLEBeaconScanCallback {
        override fun onScanBeacon(beacon: OKBLEBeacon) {
            // The comparison lowercases only ASCII letters on both sides, so case differences in
            // the UUID still match, and major must also equal 2.
            if (toLowerCase(beacon.uuid) == toLowerCase("8a158716-828c-4820-b844-6c47b28894cb")
                && beacon.major == 2
            ) {
                // Stops the broadcast early and disposes the pending timer so it does not call
                // stop a second time.
                beBeaconManager.stop()
                if (timerDisposable != null && !timerDisposable!!.isDisposed) {
                    timerDisposable!!.dispose()
                }
            }
        }
    }


    /**
     * Creates the broadcaster and scanner and wires their callbacks, and it must run before
     * openDoorSuccess or onDestroy touch these lateinit fields.
     */
    private fun initBeaconManagers() {
        beBeaconManager = OKBLEBeBeaconManager(this)
        beBeaconManager.setOKBLEBeBeaconListener(starBeaconListener)

        scanManager = OKBLEBeaconManager(this)
        scanManager.setBeaconScanCallback(beaconScanCallback)

    }

    /**
     * The checks run in order: support first, then whether the adapter is on. Each failure shows
     * its own dialog.
     */
    private fun isBluetoothReady(): Boolean {

        if (!BluetoothUtils(this).isBluetoothLeSupported) {
            showBleNotSupportDialog()
            return false
        }
        if (!BluetoothUtils(this).isBluetoothOn) {
            showOpenBleDialog()
            return false
        }
        return true
    }

    /**
     * The confirm button asks the user to enable Bluetooth and the cancel button only closes the
     * dialog, and either way the current open attempt is not retried.
     */
    private fun showOpenBleDialog() {
        MyAlertDialog.getDialog(
            this@ElevatorActivity, R.string.ble_not_open,
            R.string.ble_open,
            R.string.cancel,
            { dialogInterface, i ->
                BluetoothUtils(this).askUserToEnableBluetoothIfNeeded()
                dialogInterface.dismiss()

            },
            { dialogInterface, i ->
                dialogInterface.dismiss()

            }
        ).show()
    }

    /**
     * Its single button closes the dialog and finishes the activity, since broadcasting cannot
     * work on this device.
     */
    private fun showBleNotSupportDialog() {
        MyAlertDialog.getDialog(
            this@ElevatorActivity, R.string.ble_not_support,
            R.string.ble_exit_app,
            { dialogInterface, i ->
                dialogInterface.dismiss()
                finish()
            }).show()
    }

}
