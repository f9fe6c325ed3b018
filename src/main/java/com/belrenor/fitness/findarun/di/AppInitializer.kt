/*
 * Contract for one setup step that receives the App instance.
 */
package com.belrenor.fitness.findarun.di

import com.belrenor.fitness.findarun.App

interface AppInitializer {
    fun initialize(app: App)
}
