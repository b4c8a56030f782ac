// Stand-in for the data binding runtime: android.databinding.DataBindingComponent, the interface the
// data-binding compiler generates for instance binding adapters. This app's adapters are all static,
// so it declares nothing.
package android.databinding;

public interface DataBindingComponent {
}
