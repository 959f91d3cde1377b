package PelveBex;

import PelveBex.Enums.eModbusRegion;
import PelveBex.UnsignedDatatypes.UBuilder;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LicenceTest {

    @Test
    void newSlaveIsRefusedAndReadOnly() {
        ModbusSlave slave = new ModbusSlave("user", "serial", 1);
        try {
            assertTrue(slave.getLicenceMessage().startsWith("Wrong username or serialkey!"));
            assertEquals("user", slave.getUser());
            assertEquals("serial", slave.getSerial());
            assertThrows(IllegalArgumentException.class, () -> slave.setValue(UBuilder.createUshort(0), eModbusRegion.HoldingRegister, 7));
        } finally {
            slave.unload();
        }
        assertThrows(IllegalArgumentException.class, () -> new ModbusSlave("user", "serial", 248));
    }
}
