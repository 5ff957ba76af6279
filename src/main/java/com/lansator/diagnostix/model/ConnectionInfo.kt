package com.lansator.diagnostix.model

import android.os.Parcel
import android.os.Parcelable
import com.lansator.diagnostix.model.enums.ConnectionState

/**
 * Represents information about the current connection status.
 */
class ConnectionInfo(
    var isConnected: Boolean = false,
    var connectionState: ConnectionState = ConnectionState.DISCONNECTED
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
        parcel.writeInt(if (isConnected) 1 else 0)
        // The state is sent by enum name. On the reading side, valueOf throws
        // IllegalArgumentException if that constant has been renamed or removed.
        parcel.writeString(connectionState.name)
    }

    /**
     * Reads the int flag, then the enum name, mirroring writeToParcel. isConnected and
     * connectionState are restored independently, not derived from each other.
     */
    companion object CREATOR : Parcelable.Creator<ConnectionInfo> {
        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had previously been written by [writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         * @return A new instance of the Parcelable class.
         */
        override fun createFromParcel(parcel: Parcel): ConnectionInfo = ConnectionInfo(
            parcel.readInt() != 0,
            ConnectionState.valueOf(parcel.readString()!!)
        )

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return An array of the Parcelable class, with every entry initialized to null.
         */
        override fun newArray(size: Int): Array<ConnectionInfo?> {
            return arrayOfNulls(size)
        }
    }
}
