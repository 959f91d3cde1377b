/*
 * Declares the callback that reports the endpoint of a connection that has closed.
 */
package PelveBex;

interface ConnectionCloseListener {

  void onConnectionClosed(EndpointAddress source);
}
