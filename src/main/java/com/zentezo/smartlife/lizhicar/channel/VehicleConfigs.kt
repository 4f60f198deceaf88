/*
 * Takes the vehicle model from the part of the channel name after the "gq_" prefix, only when the
 * signature is gq, and maps each model to a screen-height class.
 */
package com.zentezo.smartlife.lizhicar.channel

/**
 * The GAC vehicle model, read from the channel name ("gq_a55", "gq_am8", ...), and the class of its
 * screen height. Every answer is false on other channels.
 */
object VehicleConfigs {

    /** The model part of a GAC channel name, "" elsewhere. */
    @JvmStatic
    fun getVehicleName(): String =
        if (ChannelManager.isGq()) ChannelManager.getChannel().substringAfter("gq_", "") else ""

    /**
     * Example: the channel "gq_a55" gives "a55", so isGqA55 and is720HeightModel are true. The
     * channel "gq" alone gives an empty model, and "gq_a55_x" gives "a55_x", so both match no
     * model.
     */
    @JvmStatic
    fun isVehicleCode50() = getVehicleName() == "50"

    @JvmStatic
    fun isGqA55() = getVehicleName() == "a55"

    @JvmStatic
    fun isGqAm8() = getVehicleName() == "am8"

    @JvmStatic
    fun isGqA20() = getVehicleName() == "a20"

    @JvmStatic
    fun isGqA26() = getVehicleName() == "a26"

    /** Screens 720 px high. */
    @JvmStatic
    fun is720HeightModel() = isGqA55()

    /** Screens 900 px high. */
    @JvmStatic
    fun is900HeightModel() = isGqAm8()

    /** The other models with screens 900 px high. */
    @JvmStatic
    fun is900HeightAltModel() = isGqA20() || isGqA26()
}
