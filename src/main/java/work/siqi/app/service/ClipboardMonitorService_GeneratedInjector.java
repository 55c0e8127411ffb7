/*
 * Declares one method that receives a ClipboardMonitorService to inject into.
 */
package work.siqi.app.service;

public interface ClipboardMonitorService_GeneratedInjector {
  void injectClipboardMonitorService(ClipboardMonitorService service);
}
