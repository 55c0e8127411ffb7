/*
 * Declares the hook through which a component injects SiqiApplication fields.
 */
package work.siqi.app;

/**
 * Generated entry point for {@link SiqiApplication}.
 */
public interface SiqiApplication_GeneratedInjector {
  void injectSiqiApplication(SiqiApplication siqiApplication);
}
