package com.dorvinia.lizhifm.rds.protocal

/**
 * Stands for an event whose parameters could not be built.
 */
class ErrorEvent(val eventId: String, val message: String?)
