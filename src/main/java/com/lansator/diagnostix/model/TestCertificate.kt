package com.lansator.diagnostix.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents a certificate containing information about a device test result.
 *
 * @property deviceStatus The status of the device.
 * @property reportDate The date of the test certificate report.
 * @property reportPercentage The percentage reported for the device based on the test results.
 * @property testsList List of device tests included in the test report.
 */
class TestCertificate(
    var deviceStatus: String = "",
    var reportDate: String = "",
    var reportPercentage: Int = 0,
    var testsList: List<DeviceTest> = ArrayList()
) : Parcelable {

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceStatus)
        parcel.writeString(reportDate)
        parcel.writeInt(reportPercentage)
        // The count goes before the tests, which end the record. A reader must consume exactly
        // that many DeviceTest entries.
        parcel.writeInt(testsList.size)
        for (test in testsList) {
            test.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<TestCertificate> {
        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had previously been written by [writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         *
         * @return A new instance of the Parcelable class.
         */
        override fun createFromParcel(parcel: Parcel): TestCertificate {
            // Reads follow write order: status, date, percentage, count, then that many tests. A
            // null string in the first two slots throws on !!.
            val deviceStatus = parcel.readString()!!
            val reportDate = parcel.readString()!!
            val reportPercentage = parcel.readInt()
            val testCount = parcel.readInt()
            val testsList = mutableListOf<DeviceTest>()
            // Count 2 consumes two nested DeviceTest records. A count of 0 or below yields an
            // empty list.
            for (i in 0 until testCount) {
                testsList.add(DeviceTest.createFromParcel(parcel))
            }
            return TestCertificate(deviceStatus, reportDate, reportPercentage, testsList)
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         *
         * @return An array of the Parcelable class, with every entry initialized to null.
         */
        override fun newArray(size: Int): Array<TestCertificate?> {
            return arrayOfNulls(size)
        }
    }
}
