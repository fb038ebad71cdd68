// Stand-in for the Support Library's FragmentActivity (support-v4, not served), which Glide 3's with() overloads name.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
    public FragmentManager getSupportFragmentManager() {
        throw new UnsupportedOperationException("no Support Library");
    }
}
