/*
 * Creates one RdsAgent when the object loads and always returns that same instance.
 */
package com.dorvinia.lizhifm.rds

object RdsAgentFactory {
    private val agent = RdsAgent()

    @JvmStatic
    fun getRdsAgent(): RdsAgent = agent
}
