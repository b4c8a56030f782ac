// Stand-in for the data binding runtime (com.android.databinding:library, not served): android.databinding.Observable.
package android.databinding;

/** An object whose property changes can be watched. */
public interface Observable {

    void addOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    abstract class OnPropertyChangedCallback {
        /** propertyId is a BR id; 0 (BR._all) means every property may have changed. */
        public abstract void onPropertyChanged(Observable sender, int propertyId);
    }
}
