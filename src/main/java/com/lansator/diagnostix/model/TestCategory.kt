package com.lansator.diagnostix.model

import android.os.Parcel
import android.os.Parcelable
import com.lansator.diagnostix.R

/**
 * Represents a category of tests with a name, last check date, associated list of tests, and selection status.
 *
 * @property name Name of the test category.
 * @property lastCheckDate Last check date of the test category.
 * @property testList List of tests associated with the category.
 * @property isChecked Flag indicating whether the category is checked or unchecked.
 * @property isExpanded Flag indicating whether the test category item is expanded or collapsed.
 * @property categoryIconId Drawable resource ID representing the icon associated with the test category.
 * @property iconColor Color resource ID for the category icon.
 */
class TestCategory(
    var name: String = "",
    var lastCheckDate: String = "",
    var testList: List<DeviceTest> = ArrayList(),
    var isChecked: Boolean = false,
    var isExpanded: Boolean = false,
    var categoryIconId: Int = R.drawable.ic_placeholder,
    var iconColor: Int = R.color.colorWhite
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
        parcel.writeString(name)
        parcel.writeString(lastCheckDate)
        // The count precedes the tests so the reader knows how many DeviceTest records to consume.
        // An empty list writes just 0.
        parcel.writeInt(testList.size)
        for (test in testList) {
            test.writeToParcel(parcel, 0)
        }
        // The flags come after the list, so reading them correctly depends on every nested test
        // being consumed exactly.
        parcel.writeInt(if (isChecked) 1 else 0)
        parcel.writeInt(if (isExpanded) 1 else 0)
        parcel.writeInt(categoryIconId)
        parcel.writeInt(iconColor)
    }

    companion object CREATOR : Parcelable.Creator<TestCategory> {
        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had previously been written by [writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         *
         * @return A new instance of the Parcelable class.
         */
        override fun createFromParcel(parcel: Parcel): TestCategory {
            // Mirrors writeToParcel: name, date, count, tests, two flags, icon id, color id. A
            // null string in either of the first two slots throws on !!.
            val name = parcel.readString()!!
            val lastCheckDate = parcel.readString()!!
            val testCount = parcel.readInt()
            val testList = mutableListOf<DeviceTest>()
            // Count 3 consumes three nested records. A count of 0, or a negative count, gives an
            // empty list because the range is empty.
            for (i in 0 until testCount) {
                testList.add(DeviceTest.createFromParcel(parcel))
            }
            val isChecked = parcel.readInt() != 0
            val isExpanded = parcel.readInt() != 0
            val categoryIconId = parcel.readInt()
            val iconColorResId = parcel.readInt()

            // The restored list is a new MutableList holding new DeviceTest instances.
            return TestCategory(name, lastCheckDate, testList, isChecked, isExpanded, categoryIconId, iconColorResId)
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         *
         * @return An array of the Parcelable class, with every entry initialized to null.
         */
        override fun newArray(size: Int): Array<TestCategory?> {
            return arrayOfNulls(size)
        }
    }

}
