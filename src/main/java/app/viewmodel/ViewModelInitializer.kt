/*
 * Pairs a view model class with the lambda that builds it from extras; only this module can
 * construct one.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

class ViewModelInitializer<T : ViewModel> internal constructor (
    val viewModelClass: Class<T>,
    val initializer: (ViewModelExtras) -> T
)
