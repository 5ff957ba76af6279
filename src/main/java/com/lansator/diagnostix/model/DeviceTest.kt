package com.lansator.diagnostix.model

import android.os.Parcel
import android.os.Parcelable
import com.lansator.diagnostix.R
import com.lansator.diagnostix.listener.OnDeviceTestListener

/**
 * Represents a device test with associated properties and a listener for test selection.
 *
 * @property name The name of the device test.
 * @property isChecked Flag indicating whether the test is checked or unchecked.
 * If true, the checkbox is checked; otherwise, it's unchecked.
 * @property description Additional description or details about the device test.
 * @property testIconResId Drawable resource ID representing the icon associated with the test.
 * @property runningTestDescription Additional description to be shown while the test is running.
 */
class DeviceTest(
    var name: String = "",
    var isChecked: Boolean = false,
    var description: String = "",
    var testIconResId: Int = R.drawable.ic_placeholder,
    var runningTestDescription: String = "",
) : Parcelable {

    /** The form the classes in tests/ build: status is the text that the test screen shows. */
    constructor(type: String, passed: Boolean, status: String, icon: Int) : this(type, passed, status, icon, "")

    /**
     * Invokes the [onSelectedDeviceTest] method of the provided [onDeviceTestListener]
     * with the current instance of the [DeviceTest].
     *
     * @param onDeviceTestListener The listener implementing the [OnDeviceTestListener] interface.
     */
    fun setOnTestSelectedListener(onDeviceTestListener: OnDeviceTestListener) {
        // No listener is kept. The callback fires at once with this instance, so each call is a
        // one-shot notification.
        onDeviceTestListener.onSelectedDeviceTest(this)
    }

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
        // Fields go in the order name, checked flag, description, icon id, running description.
        // Reads are positional, so reordering any write corrupts every later field.
        parcel.writeString(name)
        parcel.writeInt(if (isChecked) 1 else 0)
        parcel.writeString(description)
        // Only the raw drawable resource id is written, not the drawable.
        parcel.writeInt(testIconResId)
        parcel.writeString(runningTestDescription)
    }

    /**
     * TestCategory and TestCertificate call createFromParcel directly on a shared parcel, so this
     * field layout is also part of their formats.
     */
    companion object CREATOR : Parcelable.Creator<DeviceTest> {
        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had previously been written by [writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         *
         * @return A new instance of the Parcelable class.
         */
        override fun createFromParcel(parcel: Parcel): DeviceTest = DeviceTest(
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
        )

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         *
         * @return An array of the Parcelable class, with every entry initialized to null.
         */
        override fun newArray(size: Int): Array<DeviceTest?> {
            return arrayOfNulls(size)
        }
    }

}
