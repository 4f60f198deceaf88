/*
 * Result carrying a Uri, returned by IFile's copy, delete, create and rename operations.
 */
package com.zentezo.component.externalscoped;

import android.net.Uri;

public class UriResult extends Result<Uri> {
}
