// Stand-in for the Support Library's Fragment (support-v4, not served), which Glide 3's with() overloads name.
package android.support.v4.app;

public class Fragment {
}
