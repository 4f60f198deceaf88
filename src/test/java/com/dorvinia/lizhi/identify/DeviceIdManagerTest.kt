/*
 * Checks that the device id survives simulated restarts and is kept in step between the app's
 * SharedPreferences and Settings.System. Each restart is a new class loader that defines
 * DeviceIdManager again from its class file, so the object's start runs once more, while
 * AppContext and all other classes come from the shared parent and keep their state.
 */
package com.dorvinia.lizhi.identify

import android.app.Application
import android.provider.Settings
import com.dorvinia.lizhifm.sdk.platformtools.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceIdManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * The id as a new process reads it: DeviceIdManager loaded afresh, so its start runs again.
     */
    private fun deviceIdAfterRestart(): String? {
        val parent = DeviceIdManager::class.java.classLoader!!
        val loader = object : ClassLoader(parent) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> {
                // Names that start with the manager's name, its nested classes included, are
                // defined here; all other names go to the parent.
                if (!name.startsWith(DeviceIdManager::class.java.name)) {
                    return super.loadClass(name, resolve)
                }
                synchronized(getClassLoadingLock(name)) {
                    // A second request for a name already defined returns that class, because
                    // defineClass would refuse to define the same name twice.
                    findLoadedClass(name)?.let { return it }
                    val bytes = parent.getResourceAsStream(name.replace('.', '/') + ".class")!!.readBytes()
                    return defineClass(name, bytes, 0, bytes.size)
                }
            }
        }
        val type = loader.loadClass(DeviceIdManager::class.java.name)
        // Reads the Kotlin object's INSTANCE field and calls the getter of its deviceId property.
        return type.getMethod("getDeviceId").invoke(type.getField("INSTANCE").get(null)) as String?
    }

    @Test
    fun deviceIdStaysTheSameAcrossRestarts() {
        AppContext.init(context)
        val first = deviceIdAfterRestart()!!
        assertEquals(first, deviceIdAfterRestart())
        assertEquals(first, Settings.System.getString(context.contentResolver, "lizhifm_device_id"))
    }

    @Test
    fun idKeptOnlyInSystemSettingsIsTakenOverAndInvalidOnesAreReplaced() {
        AppContext.init(context)
        Settings.System.putString(context.contentResolver, "lizhifm_device_id", "car-7f3a9c21")
        assertEquals("car-7f3a9c21", deviceIdAfterRestart())
        assertEquals("car-7f3a9c21", context.getSharedPreferences("lizhifm_deviceid", 0).getString("deviceid", null))

        // With the preferences emptied and a rejected id in system settings, a restart must create
        // a new id and write it back there.
        context.getSharedPreferences("lizhifm_deviceid", 0).edit().clear().commit()
        Settings.System.putString(context.contentResolver, "lizhifm_device_id", "000000000000000")
        val created = deviceIdAfterRestart()!!
        assertNotEquals("000000000000000", created)
        assertEquals(created, Settings.System.getString(context.contentResolver, "lizhifm_device_id"))
    }
}
