package com.lansator.diagnostix.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents the installation status of the app.
 *
 * @property connectionInfo Information about the current connection status.
 * @property appsFlyerEvent Information about an AppsFlyer event, including details related to organic installs and sub-identifiers.
 */
class InstallStatus(
    var connectionInfo: ConnectionInfo = ConnectionInfo(),
    var appsFlyerEvent: AppsFlyerEvent = AppsFlyerEvent(),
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
        // Children are written inline with no type marker or length. ConnectionInfo's two fields
        // therefore sit directly before AppsFlyerEvent's two.
        connectionInfo.writeToParcel(parcel, 0)
        appsFlyerEvent.writeToParcel(parcel, 0)
    }

    /**
     * ConnectionInfo must be read first. Swapping the order would make AppsFlyerEvent read an int
     * and an enum name as its own fields.
     */
    companion object CREATOR : Parcelable.Creator<InstallStatus> {
        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had previously been written by [writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         * @return A new instance of the Parcelable class.
         */
        override fun createFromParcel(parcel: Parcel): InstallStatus = InstallStatus(
            ConnectionInfo.createFromParcel(parcel),
            AppsFlyerEvent.createFromParcel(parcel)
        )

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return An array of the Parcelable class, with every entry initialized to null.
         */
        override fun newArray(size: Int): Array<InstallStatus?> {
            return arrayOfNulls(size)
        }
    }
}
