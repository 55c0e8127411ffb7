/*
 * Builds the single Preferences DataStore that the app injects for reading and writing settings,
 * backed by a file named from "siqi_settings".
 */
package work.siqi.app.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt 模块：提供 Preferences DataStore 单例。
 * 使用 PreferenceDataStoreFactory + preferencesDataStoreFile 创建。
 */
@Module
@InstallIn(SingletonComponent::class)
object DataStoreModule {

    /**
     * Singleton scope matters because DataStore allows only one active instance per file in a
     * process, and a second instance on the same file fails at runtime. The produceFile lambda
     * runs lazily on first access and resolves the file under the app's files directory.
     */
    @Provides
    @Singleton
    fun providePreferencesDataStore(
        @ApplicationContext context: Context
    ): DataStore<Preferences> = PreferenceDataStoreFactory.create(
        produceFile = { context.preferencesDataStoreFile("siqi_settings") }
    )
}
