/*
 * Dagger module that builds the app-wide graph: context, preferences, the Room database and DAO,
 * the Firebase database, remote config and analytics, route loaders and the repositories. Most
 * providers are @Singleton, so Dagger calls each of them once per component and reuses the result.
 * The two unscoped providers build a new instance on every injection. RoutesRepository sits at the
 * top, combining one Room repository, one Firebase repository and the preferences store; because
 * it is a singleton, those two inner instances are the only ones it ever uses.
 */
package com.belrenor.fitness.findarun.di

import android.content.Context
import com.belrenor.fitness.findarun.App
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.resource.AndroidResourceProvider
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.data.database.AppDatabase
import com.belrenor.fitness.findarun.data.database.dao.RouteDao
import com.belrenor.fitness.findarun.data.database.repository.FirestoreRouteRepository
import com.belrenor.fitness.findarun.data.database.repository.RoomRouteRepository
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository
import com.belrenor.fitness.findarun.presentation.routemaker.AddressResolver
import com.belrenor.fitness.findarun.presentation.routemaker.CalorieBurnCalculator
import com.belrenor.fitness.findarun.presentation.routemaker.CalorieBurnCalculatorImpl
import com.belrenor.fitness.findarun.presentation.routemaker.GeocoderLocationNameProvider
import com.belrenor.fitness.findarun.presentation.routemaker.RemoteRouteLoader
import com.belrenor.fitness.findarun.presentation.routemaker.RemoteSnappedRouteLoader
import com.belrenor.fitness.findarun.presentation.routemaker.RouteLoader
import com.belrenor.fitness.findarun.presentation.routemaker.SnappedRouteLoader
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.prefs.SharedPrefsStore
import com.belrenor.fitness.findarun.network.api.RouteService
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import dagger.Module
import dagger.Provides
import java.util.concurrent.Executors
import javax.inject.Singleton

@Module
class AppModule(private val app: App) {

    @Provides
    @Singleton
    fun provideContext(): Context {
        // The App itself serves as the Context, so every consumer holds the application context
        // rather than an Activity.
        return app
    }

    @Provides
    @Singleton
    fun provideFirebaseDatabase(): FirebaseDatabase {
        // setPersistenceEnabled must run before the instance is used for any reference, and the
        // singleton scope keeps it to one call; with it on, data and pending writes are cached on
        // disk across restarts.
        val database = FirebaseDatabase.getInstance()
        database.setPersistenceEnabled(true)
        return database
    }

    @Provides
    @Singleton
    fun provideRemoteConfig(): FirebaseRemoteConfig {
        val configSettings = remoteConfigSettings {
            // 43200 seconds is 12 hours between allowed fetches.
            minimumFetchIntervalInSeconds = 43200
        }
        val remoteConfig = Firebase.remoteConfig
        // Values from the XML defaults apply until a fetch succeeds; both setup calls are
        // asynchronous and are not awaited.
        remoteConfig.setDefaultsAsync(R.xml.remote_config)
        remoteConfig.setConfigSettingsAsync(configSettings)
        return remoteConfig
    }

    @Provides
    @Singleton
    fun provideCalorieBurnCalculator(appPreferencesStore: AppPreferences):
            CalorieBurnCalculator {
        return CalorieBurnCalculatorImpl(appPreferencesStore)
    }

    @Provides
    @Singleton
    fun provideRouteLoader(remoteAPI: RouteService):
            RouteLoader {
        return RemoteRouteLoader(remoteAPI)
    }

    @Provides
    @Singleton
    fun provideSnappedRouteLoader(remoteAPI: RouteService):
            SnappedRouteLoader {
        return RemoteSnappedRouteLoader(remoteAPI)
    }

    @Provides
    @Singleton
    fun provideAddressResolver(context: Context): AddressResolver {
        return GeocoderLocationNameProvider(context)
    }

    @Provides
    @Singleton
    fun providePreferencesStore(context: Context): AppPreferences {
        return SharedPrefsStore(context)
    }

    @Provides
    @Singleton
    fun provideFirebaseAnalytics(context: Context): FirebaseAnalytics{
        return FirebaseAnalytics.getInstance(context)
    }

    @Provides
    @Singleton
    fun provideRouteDao(appDatabase: AppDatabase): RouteDao {
        return appDatabase.routeDao()
    }

    @Provides
    @Singleton
    fun provideResourceProvider(context: Context): ResourceProvider {
        return AndroidResourceProvider(context)
    }

    @Provides
    @Singleton
    fun provideAppDatabase(context: Context): AppDatabase =
            AppDatabase.getInstance(context)

    /**
     * Unscoped, so each request gets a new instance with its own uninitialized userRef, and
     * setUserId must be called on that instance.
     */
    @Provides
    fun provideFirestoreRouteRepository(firebaseDatabase: FirebaseDatabase): FirestoreRouteRepository {
        return FirestoreRouteRepository(firebaseDatabase)
    }

    @Provides
    @Singleton
    fun provideRoutesRepository(routesRoomRepository: RoomRouteRepository,
                                 routesFirestoreRepository: FirestoreRouteRepository,
                                 appPreferencesStore: AppPreferences
    ): RoutesRepository {
        return RoutesRepository(routesRoomRepository, routesFirestoreRepository, appPreferencesStore)
    }

    @Provides
    fun provideRoomRouteRepository(routeDao: RouteDao): RoomRouteRepository {
        // With a single thread per repository, its Room writes run one at a time in submission
        // order; each call to this provider creates its own executor.
        val databaseExecutorService = Executors.newSingleThreadExecutor()
        return RoomRouteRepository(routeDao, databaseExecutorService)
    }
}
