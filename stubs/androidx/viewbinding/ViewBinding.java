package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for AndroidX's view binding interface (no registry here serves androidx.databinding),
 * which stripe-android's generated bindings implement.
 */
public interface ViewBinding {
    View getRoot();
}
