/*
 * Collects initializers in call order and turns them into a ViewModelFactory. Registering the same
 * class twice keeps both entries, and because the factory returns the last match, the later
 * registration wins.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class ViewModelInitializerBuilder {

    private val initializers = mutableListOf<ViewModelInitializer<*>>()
    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>, initializer: (ViewModelExtras) -> T
    ) {
        initializers.add(
            ViewModelInitializer(
                viewModelClass = clazz.java, initializer = initializer
            )
        )
    }

    fun build(): ViewModelProvider.Factory {
        // Copies the list into an array, so initializers added after build do not reach the
        // factory already built.
        return ViewModelFactory(*(initializers.toTypedArray()))
    }
}
