/*
 * Stand-in for androidx.databinding:databinding-runtime (not served here): the marker type of the
 * binding components that the app's checked-in data binding classes pass around.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
