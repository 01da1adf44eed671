/*
 * Parcelable holder of a download's progress, byte counts and error flag, so it can travel in an
 * Intent or Bundle.
 */
package com.dorvelio.xqwk.bean

import android.os.Parcel
import android.os.Parcelable

class DownloadBean() : Parcelable {
    var progress:Int=0
    var currentFileSize: Long = 0
    var totalFileSize: Long = 0
    var isError=0

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other.
     */
    constructor(parcel: Parcel) : this() {
        progress = parcel.readInt()
        currentFileSize = parcel.readLong()
        totalFileSize = parcel.readLong()
        isError=parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(progress)
        parcel.writeLong(currentFileSize)
        parcel.writeLong(totalFileSize)
        parcel.writeInt(isError)
    }

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the framework finds it when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<DownloadBean> {
        override fun createFromParcel(parcel: Parcel): DownloadBean {
            return DownloadBean(parcel)
        }

        override fun newArray(size: Int): Array<DownloadBean?> {
            return arrayOfNulls(size)
        }
    }
}
