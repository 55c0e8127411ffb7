/*
 * Declares the hook that injects fields into a MainActivity.
 */
package work.siqi.app;

/**
 * Generated entry point for {@link MainActivity}.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
