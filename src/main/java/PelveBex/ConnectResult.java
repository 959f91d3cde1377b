package PelveBex;

/**
 * Connect outcome; quality and message come from OperationResult.
 */
public class ConnectResult extends OperationResult {

}
