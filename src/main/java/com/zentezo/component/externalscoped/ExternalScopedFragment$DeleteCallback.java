package com.zentezo.component.externalscoped;

import androidx.fragment.app.Fragment;

public interface ExternalScopedFragment$DeleteCallback {
    /**
     * Called with the boolean outcome of a delete and the Fragment involved.
     */
    void onDelete(boolean z, Fragment fragment);
}
