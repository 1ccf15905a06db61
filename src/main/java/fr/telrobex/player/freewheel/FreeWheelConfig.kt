/*
 * Holds the FreeWheel settings for an ad request: the network id, ads URL and profile, which
 * follow the chosen environment, plus caid, csid and a list of key-value configurations. Only the
 * mEnv setter changes the three environment fields, and it always replaces all three together. The
 * class is Parcelable and writes the environment fields, csid, caid and the env ordinal in a fixed
 * order.
 */
package fr.telrobex.player.freewheel

import android.os.Parcel
import android.os.Parcelable
import tv.freewheel.ad.request.config.KeyValueConfiguration

/**
 * FW information to construct ad request
 *
 */
class FreeWheelConfig() : Parcelable {

    private val PROD_NETWORK_ID = 0
    private val PROD_PROFIL = "<PROD_FW_PROFILE>"
    private val PROD_FW_ADS_URL = "https://prod-ads.example"

    private val PREPROD_NETWORK_ID = 0
    private val PREPROD_PROFIL = "<PREPROD_FW_PROFILE>"
    private val PREPROD_FW_ADS_URL = "https://preprod-ads.example"

    /**
     * These defaults repeat the PROD constants because the mEnv setter does not run for its
     * initial ENV.PROD value.
     */
    var mFwNetworkId: Int = PROD_NETWORK_ID
        private set
    var mFwAdsURL: String = PROD_FW_ADS_URL
        private set
    var mFwProfile: String = PROD_PROFIL
        private set

    /**
     * This list is not written to the Parcel, so a copy rebuilt from a Parcel starts with an empty
     * list.
     */
    var mKeyValueConfigurations = arrayListOf<KeyValueConfiguration>()
        private set

    var mFwCaid: String = ""
        private set
    var mFwCsid: String = ""
        private set

    /**
     *  You can switch env to generate an ad request on preprod networkID
     *
     *  Env could be ENV.PROD or ENV.PREPROD
     */
    var mEnv: ENV = ENV.PROD
        set(value) {
            field = value
            // Each branch resets the network id, profile and URL to that environment's constants
            // and discards any values set before.
            when (value) {
                ENV.PREPROD -> {
                    mFwNetworkId = PREPROD_NETWORK_ID
                    mFwProfile = PREPROD_PROFIL
                    mFwAdsURL = PREPROD_FW_ADS_URL
                }
                ENV.PROD -> {
                    mFwNetworkId = PROD_NETWORK_ID
                    mFwProfile = PROD_PROFIL
                    mFwAdsURL = PROD_FW_ADS_URL
                }
            }
        }

    /**
     * The fields are read in the order writeToParcel writes them. Assigning mEnv last runs its
     * setter, which overwrites the network id, URL and profile just read with the constants for
     * that environment, so only csid and caid keep their parcelled values.
     */
    constructor(parcel: Parcel) : this() {
        mFwNetworkId = parcel.readInt()
        mFwAdsURL = parcel.readString()
        mFwProfile = parcel.readString()
        mFwCsid = parcel.readString()
        mFwCaid = parcel.readString()
        val env = parcel.readInt()
        // A value of -1 maps to PROD, and any other value indexes ENV.values(), so 1 gives
        // PREPROD.
        mEnv = if (env == -1) ENV.PROD else ENV.values()[env]
    }

    enum class ENV {
        PROD, PREPROD
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mFwNetworkId)
        parcel.writeString(mFwAdsURL)
        parcel.writeString(mFwProfile)
        parcel.writeString(mFwCsid)
        parcel.writeString(mFwCaid)
        // The ordinal is stored, so reordering the ENV constants would change how existing parcels
        // read back.
        parcel.writeInt(mEnv.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FreeWheelConfig> = object : Parcelable.Creator<FreeWheelConfig> {
            override fun createFromParcel(parcel: Parcel): FreeWheelConfig {
                return FreeWheelConfig(parcel)
            }

            override fun newArray(size: Int): Array<FreeWheelConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
