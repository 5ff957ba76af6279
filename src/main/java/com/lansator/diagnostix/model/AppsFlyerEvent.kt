package com.lansator.diagnostix.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents an AppsFlyer event with relevant attributes.
 *
 * @property isOrganic Indicates whether the install is organic or not.
 * @property afSub1 Additional information or identifier (default is empty).
 */
class AppsFlyerEvent(
    var isOrganic: Boolean = true,
    var afSub1: String = ""
) : Parcelable {

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable.
     */
    override fun describeContents(): Int {
        // Only a Boolean and a String are written, with no file descriptors, so no content flags
        // are reported.
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean travels as 1 or 0, and createFromParcel treats any nonzero int as true. The
        // write order must match the read order.
        parcel.writeInt(if (isOrganic) 1 else 0)
        parcel.writeString(afSub1)
    }

    /**
     * Reads the int flag first, then the string. A null string in that slot would throw on the !!
     * assertion.
     */
    companion object CREATOR : Parcelable.Creator<AppsFlyerEvent> {
        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had previously been written by [writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         * @return A new instance of the Parcelable class.
         */
        override fun createFromParcel(parcel: Parcel): AppsFlyerEvent = AppsFlyerEvent(
            parcel.readInt() != 0,
            parcel.readString()!!
        )

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return An array of the Parcelable class, with every entry initialized to null.
         */
        override fun newArray(size: Int): Array<AppsFlyerEvent?> {
            return arrayOfNulls(size)
        }
    }
}
