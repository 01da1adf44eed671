/*
 * Holds a response with a code, a message and a list of repair orders, each carrying one worker
 * record, one report record and a list of image URLs.
 */
package com.dorvelio.xqwk.bean

import java.io.Serializable

class RepairMessageBean(
    val code: Int,
    val msg: String,
    val myRepairsList: List<MyRepairsListBean>
) {
    /**
     * Implements java.io.Serializable, and its worker and report field types do too, so a whole
     * order can be serialized; status is its only var, so it can change in place.
     */
    class MyRepairsListBean(
        val orderid: String,
        val roomUuid: String,
        val roomName: String,
        val content: String,
        val contacts: String,
        val mobile: String,
        var status: String,
        val voice: String,
        val beginTime: String,
        val createTime: String,
        val worker: WorkerListBean,
        val report: ReportListBean,
        val imagesUrl: List<String>
    ):Serializable {
        class WorkerListBean(
            val workerName: String,
            val workerMobile: String,
            val workerReport: String,
            val cost: Double
        ):Serializable
        class ReportListBean(
            val reportStar:String,
            val reportContent: String,
        ):Serializable
    }
}
