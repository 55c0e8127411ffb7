/*
 * Fills SiqiApplication's workerFactory field: injectMembers fetches a HiltWorkerFactory from the
 * provider and passes it to the static injectWorkerFactory, which assigns the field directly.
 */
package work.siqi.app;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SiqiApplication_MembersInjector implements MembersInjector<SiqiApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public SiqiApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<SiqiApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new SiqiApplication_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(SiqiApplication instance) {
    // The provider is queried on every injection, so whether the stored factory is shared depends
    // on that binding's scope.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(SiqiApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
