/*
 * Marker interface with no members, carrying Kotlin's Metadata annotation.
 */
package com.zentezo.smartlife.lizhicar;

import kotlin.Metadata;

@Metadata
public interface LogTag {
}
