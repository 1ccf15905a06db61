/*
 * Parcelable value that pairs a track id with a language code and turns the language into a French
 * display name. It is built either from an ExoPlayer Format or from a Parcel, and both fields take
 * part in equality and hashing.
 */
package fr.telrobex.player.core.video

import android.os.Parcel
import android.os.Parcelable
import com.google.android.exoplayer2.Format
import java.util.Locale

class TrackFormat(
        val id: String?,
        val lang: String?
) : Parcelable {

    /**
     * A missing id and a missing language both default to "fr", so the id can end up holding a
     * language code.
     */
    constructor(mediaFormat: Format) : this(mediaFormat.id ?: "fr", mediaFormat.language ?: "fr")

    /**
     * Reads id and then lang, which is the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    /**
     * "qaa", "qad" and "qtz" get fixed French labels. Other codes use the French display name with
     * its first letter capitalized, e.g. "en" gives "Anglais". A null language is named as "fr".
     */
    fun getName(): String {
        lang?.let {
            return when (lang) {
                "qaa" -> "Version originale"
                "qad", "qtz" -> "Audio description"
                else -> Locale(lang).getDisplayName(Locale.FRENCH).capitalize()
            }
        }
        // This is reached only when lang is null, so the result is always the name of French,
        // "Français".
        return Locale(lang ?: "fr").getDisplayName(Locale.FRENCH).capitalize()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order of these writes must match the reads in the Parcel constructor.
        parcel.writeString(id)
        parcel.writeString(lang)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrackFormat> = object : Parcelable.Creator<TrackFormat> {
            override fun createFromParcel(parcel: Parcel): TrackFormat {
                return TrackFormat(parcel)
            }

            override fun newArray(size: Int): Array<TrackFormat?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackFormat) return false

        if (id != other.id) return false
        if (lang != other.lang) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the two fields with a multiplier of 31, and a null field counts as 0, which
        // keeps the hash consistent with equals.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (lang?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TrackFormat(id=$id, lang=$lang)"
    }
}
