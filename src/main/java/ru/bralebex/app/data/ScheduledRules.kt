/*
 * Time helpers in epoch milliseconds for scheduled sends.
 */
package ru.bralebex.app.data

import java.util.TimeZone

fun effectiveScheduledAtMs(scheduledAtMs: Long?, nowMs: Long): Long? =
    scheduledAtMs?.takeIf { it > nowMs }

fun outboundFailureDeadlineMs(createdAtMs: Long, scheduledAtMs: Long?, timeoutMs: Long): Long =
    (scheduledAtMs ?: createdAtMs).coerceAtLeast(createdAtMs) + timeoutMs

/**
 * The sign is flipped: UTC+3 gives 10_800_000 / 60_000 = 180, returned as -180.
 */
fun clientTimezoneOffsetMinutes(timeZone: TimeZone, atMs: Long): Int =
    -(timeZone.getOffset(atMs) / 60_000)
