/*
 * Builds SshViewModel instances for Dagger from three providers: a SavedStateHandle, an SSH host
 * repository and a JschSshManager. get() resolves each one and passes them to newInstance, which
 * calls the constructor. create() packs the providers into a new factory.
 */
package work.siqi.app.ui.ssh;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.core.ssh.JschSshManager;
import work.siqi.app.domain.repository.SshHostRepository;

public final class SshViewModel_Factory implements Factory<SshViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SshHostRepository> sshHostRepositoryProvider;

  private final Provider<JschSshManager> sshManagerProvider;

  public SshViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SshHostRepository> sshHostRepositoryProvider,
      Provider<JschSshManager> sshManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.sshHostRepositoryProvider = sshHostRepositoryProvider;
    this.sshManagerProvider = sshManagerProvider;
  }

  @Override
  public SshViewModel get() {
    // The SavedStateHandle is taken from its provider on each call, like the other two
    // dependencies. So each view model gets whatever handle that provider supplies, and none is
    // stored in this factory.
    return newInstance(savedStateHandleProvider.get(), sshHostRepositoryProvider.get(), sshManagerProvider.get());
  }

  public static SshViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SshHostRepository> sshHostRepositoryProvider,
      Provider<JschSshManager> sshManagerProvider) {
    return new SshViewModel_Factory(savedStateHandleProvider, sshHostRepositoryProvider, sshManagerProvider);
  }

  /**
   * Argument order is handle, repository, manager, the same order the view model's constructor
   * expects.
   */
  public static SshViewModel newInstance(SavedStateHandle savedStateHandle,
      SshHostRepository sshHostRepository, JschSshManager sshManager) {
    return new SshViewModel(savedStateHandle, sshHostRepository, sshManager);
  }
}
