package android.databinding;

/**
 * Stand-in for the class the data binding compiler generates (it runs only inside the Android
 * Gradle plugin). The layouts use no binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
