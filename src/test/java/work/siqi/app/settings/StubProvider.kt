package work.siqi.app.settings

import android.content.Context
import kotlinx.coroutines.runBlocking
import work.siqi.app.core.AppResult
import work.siqi.app.core.DefaultDispatcherProvider
import work.siqi.app.core.security.AndroidKeystoreKeyProvider
import work.siqi.app.core.security.KeystoreHelper
import work.siqi.app.data.repository.RoomProviderRepository
import work.siqi.app.di.DatabaseModule
import work.siqi.app.domain.model.ProviderType

/** Stores, before the app runs, an OpenAI-compatible provider at [baseUrl] with [apiKey] and its default model. */
fun seedStubProvider(context: Context, baseUrl: String, apiKey: String): Unit = runBlocking {
    val db = DatabaseModule.provideAppDatabase(context)
    try {
        val repository = RoomProviderRepository(
            DatabaseModule.provideProviderDao(db),
            DatabaseModule.provideModelDao(db),
            KeystoreHelper(AndroidKeystoreKeyProvider()),
            DefaultDispatcherProvider(),
        )
        val provider = (repository.saveProvider(name = "Stub", type = ProviderType.OPENAI_COMPATIBLE, baseUrl = baseUrl, newPlainApiKey = apiKey) as AppResult.Success).data
        val model = (repository.addCustomModel(provider.id, "stub-model", "Stub Model") as AppResult.Success).data
        check(repository.setDefaultModel(model.id) is AppResult.Success)
    } finally {
        db.close()
    }
}
