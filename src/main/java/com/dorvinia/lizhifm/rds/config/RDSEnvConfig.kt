/*
 * Holds the upload host; @Volatile makes each new value visible to other threads.
 */
package com.dorvinia.lizhifm.rds.config

/**
 * The upload host in force: the configured one, or the env component's.
 */
class RDSEnvConfig {
    @Volatile
    var host: String? = null
}
