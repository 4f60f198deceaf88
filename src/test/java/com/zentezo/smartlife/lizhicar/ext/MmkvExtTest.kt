/*
 * Exercises the putMmkvValue and getMmkvValue helpers on an MMKV store opened in the Robolectric
 * application's files. Typed values survive re-initialising the store at the same root. A key set
 * to null, a key never written, or a value stored as another type reads back as the caller's
 * default. Each test opens the store first, because the helpers need MMKV initialised.
 */
package com.zentezo.smartlife.lizhicar.ext

import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MmkvExtTest {
    /**
     * The directory MMKV.initialize returns, kept so that the store can be reopened in the same
     * place.
     */
    private lateinit var root: String

    @Before
    fun openStore() {
        root = MMKV.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun valuesComeBackAfterTheStoreIsReopened() {
        putMmkvValue("USERID", "42")
        putMmkvValue("theme", 1)
        putMmkvValue("loginTime", 7_776_000_000L)
        putMmkvValue("MMKVKEY_SHOULD_GET_COMMENT_CONFIG", true)

        MMKV.initialize(root)

        assertEquals("42", getMmkvValue("USERID", ""))
        assertEquals(1, getMmkvValue("theme", 2) as Int)
        assertEquals(7_776_000_000L, getMmkvValue("loginTime", 0L))
        assertEquals(true, getMmkvValue("MMKVKEY_SHOULD_GET_COMMENT_CONFIG", false))
    }

    @Test
    fun missingKeysNullsAndOtherTypesGiveTheDefault() {
        putMmkvValue("deviceId", "N_1")
        putMmkvValue("deviceId", null)
        putMmkvValue("play_speed", "1.5")

        assertEquals("", getMmkvValue("deviceId", ""))
        assertEquals(2, getMmkvValue("never_written", 2))
        // stored as a String, read as an Int: the default
        assertEquals(1, getMmkvValue("play_speed", 1) as Int)
        // the helpers and MmkvPreferences' store are one store
        assertEquals("1.5", mmkv().getString("play_speed", null))
    }
}
