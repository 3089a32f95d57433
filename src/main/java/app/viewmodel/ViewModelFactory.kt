/*
 * Creates view models from a fixed set of initializers by matching the requested class against
 * each one's viewModelClass. The framework-facing create supplies EmptyExtras, whose lookups
 * always return null.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(vararg initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {

    private val initializers = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return create(modelClass, ViewModelExtras.EmptyExtras)
    }

    /**
     * Matching uses exact Class equality, so an initializer registered for a superclass does not
     * serve a subclass. Example: with initializers for A, B, then A again, create(A) runs both A
     * lambdas and returns the instance from the third entry.
     */
    fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: ViewModelExtras
    ): T {

        // Every matching initializer is invoked; the last match decides the result
        var matchedInitializer: T? = null
        for (viewModelInitializer in initializers) {
            if (viewModelInitializer.viewModelClass == modelClass) {
                matchedInitializer = viewModelInitializer.initializer.invoke(extras) as? T
            }
        }

        // When nothing matches, IllegalArgumentException reports the requested class name.
        return matchedInitializer ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )
    }
}
