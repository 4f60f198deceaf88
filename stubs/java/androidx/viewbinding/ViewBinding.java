// Stand-in for androidx.viewbinding's ViewBinding (the Android Gradle plugin's runtime piece, not served here): the type the binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
