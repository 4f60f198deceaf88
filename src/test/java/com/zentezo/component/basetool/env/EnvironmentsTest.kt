/*
 * Checks Environments against the app's assets. The current env starts as "productEnv". switchEnv
 * stores the new env and passes its name to registered listeners. Components loaded by name give a
 * host per env, and typed extras. An unknown env, an unknown component, and an extra of the wrong
 * type each come back as null.
 */
package com.zentezo.component.basetool.env

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EnvironmentsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theEnvSwitchIsStoredToldToListenersAndPicksTheHostFromTheAssets() {
        // This is the value before any switch in this test's fresh application.
        assertEquals("productEnv", Environments.getCurrentEnv(app))
        val heard = mutableListOf<String>()
        // The listener receives the new env's name, so the list records the order of switches.
        Environments.addEnvListener { heard += it }
        Environments.switchEnv(app, "localEnv")
        assertEquals("localEnv", Environments.getCurrentEnv(app))
        assertEquals(listOf("localEnv"), heard)

        val component = Environments.loadComponent(app, "cloudconfig")!!
        assertEquals("https://appconfig.example", component.getServerHostOnEnv("productEnv"))
        assertNotEquals(component.getServerHostOnEnv("productEnv"), component.getServerHostOnEnv("localEnv"))
        // An env with no host in the component's config gives null, not a default host.
        assertNull(component.getServerHostOnEnv("otherEnv"))
        assertEquals("https://rdstat.example", Environments.loadComponent(app, "rds")!!.getExtra<String>("host"))
        // A component name with no config in the assets loads as null.
        assertNull(Environments.loadComponent(app, "nothing"))
        // an extra of another type than asked for is none
        assertNull(Component.parseComponentConfig("{\"extra\":{\"host\":5}}").getExtra<String>("host")?.length)
    }
}
