/*
 * Keeps a settable static listener name and version and exposes them, along with the version field
 * of info.
 */
package PelveBex;

final class ListenerInfo {

  static String listenerName = "";

  static String version = "";

  static String getListenerName() {
    return ListenerInfo.listenerName;
  }

  static String getVersion() {
    return ListenerInfo.version;
  }

  static String getCoreVersion() {
    return info.version;
  }
}
