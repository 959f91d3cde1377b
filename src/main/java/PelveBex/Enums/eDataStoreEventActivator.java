/*
 * Plain two-constant enum with no numeric codes: Modbus or Directly.
 */
package PelveBex.Enums;

public enum eDataStoreEventActivator {
	Modbus,
	Directly
}
