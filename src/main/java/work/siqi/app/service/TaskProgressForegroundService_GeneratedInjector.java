/*
 * Declares one method that receives a TaskProgressForegroundService to inject into.
 */
package work.siqi.app.service;

public interface TaskProgressForegroundService_GeneratedInjector {
  void injectTaskProgressForegroundService(TaskProgressForegroundService service);
}
