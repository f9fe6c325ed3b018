/*
 * Builds ViewModels by looking up the requested class in an injected map of providers and calling
 * that provider's get, so every create call obtains its instance from the provider.
 */
package com.belrenor.fitness.findarun.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

class MapViewModelFactory(
        private val viewModels: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>

) : ViewModelProvider.Factory {

    override fun <T: ViewModel> create(modelClass: Class<T>) : T {
        return viewModels[modelClass]?.get() as T
    }
}
