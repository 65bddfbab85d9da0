// Stand-in for androidx.viewbinding.ViewBinding (the view binding runtime is not served by any
// registry here): the interface generated binding classes implement; only getRoot() is used.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    /** The outermost view of the bound layout. */
    @NonNull
    View getRoot();
}
