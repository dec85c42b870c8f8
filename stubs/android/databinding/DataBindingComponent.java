// Stand-in for the data binding runtime's android.databinding.DataBindingComponent (the runtime is
// not served). The app's bindings only pass it on; it has no members of its own here.
package android.databinding;

public interface DataBindingComponent {
}
