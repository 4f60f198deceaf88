/*
 * Result whose payload on success is a single FileInfo.
 */
package com.zentezo.component.externalscoped;

public final class FileInfoResult extends Result<FileInfo> {
}
