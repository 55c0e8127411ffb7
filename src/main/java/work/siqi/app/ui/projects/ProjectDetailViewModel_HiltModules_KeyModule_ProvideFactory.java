/*
 * Exposes KeyModule's constant true flag for ProjectDetailViewModel as a Factory<Boolean>.
 * create() always returns one shared instance from InstanceHolder, which the JVM initializes
 * lazily on first use. get() just boxes provide().
 */
package work.siqi.app.ui.projects;

import dagger.internal.Factory;

public final class ProjectDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProjectDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProjectDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ProjectDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProjectDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
