/*
 * Result whose payload on success is a list of FileInfo.
 */
package com.zentezo.component.externalscoped;

import java.util.List;

public final class FileInfoListResult extends Result<List<? extends FileInfo>> {
}
