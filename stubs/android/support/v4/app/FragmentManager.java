// Stand-in for the Support Library's FragmentManager (support-v4, not served), which Glide 3 names.
package android.support.v4.app;

public abstract class FragmentManager {
}
