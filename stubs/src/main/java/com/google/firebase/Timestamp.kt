// Stand-in for Firebase's Timestamp (Firebase is not served here): a point in time as seconds
// and nanoseconds since the epoch.
package com.google.firebase

import java.util.Date

class Timestamp(val seconds: Long = 0, val nanoseconds: Int = 0) : Comparable<Timestamp> {
    constructor(date: Date) : this(Math.floorDiv(date.time, 1000L), (Math.floorMod(date.time, 1000L) * 1_000_000).toInt())

    fun toDate(): Date = Date(seconds * 1000 + nanoseconds / 1_000_000)

    override fun compareTo(other: Timestamp): Int =
        compareValuesBy(this, other, { it.seconds }, { it.nanoseconds })

    override fun equals(other: Any?): Boolean = other is Timestamp && compareTo(other) == 0
    override fun hashCode(): Int = seconds.hashCode() * 31 + nanoseconds

    companion object {
        @JvmStatic fun now(): Timestamp = Timestamp(Date())
    }
}
