import PelveBex.ModbusConnectorTCP;
import PelveBex.ModbusMaster;
import PelveBex.ModbusSlave;
import PelveBex.ReadResult;
import PelveBex.RequestBuilder;
import PelveBex.Enums.eDataType;
import PelveBex.Enums.eReadFunction;

/**
 * A slave (ID 1) on a TCP port and a master that reads its holding registers 0..9.
 * usage: Example USER SERIALKEY PORT
 */
public class Example {

    public static void main(String[] args) throws Throwable {
        String user = args[0];
        String serial = args[1];
        int port = Integer.parseInt(args[2]);

        // The ID 1 given here is the slave ID that the read request below addresses.
        ModbusSlave slave = new ModbusSlave(user, serial, 1);
        slave.addOrReplaceListener_TCP("tcp", port);
        System.out.println("Slave licence: " + slave.getLicenceMessage());

        // Master and slave share the port, so the master reaches the listener added above on
        // localhost.
        ModbusMaster master = new ModbusMaster(user, serial, new ModbusConnectorTCP("localhost", port));
        // Slave 1, function 03, start address 0, ten values read as USHORT.
        ReadResult result = master.read(RequestBuilder.ReadRequestBuilder.create(1, eReadFunction.F03_Read_Holding_Registers, 0, eDataType.USHORT, 10));
        System.out.println("Read quality: " + result.getQuality());
        System.out.println("Read message: " + result.getMessage());
        System.out.println("Read values: " + result.getValue());

        master.disconnect();
        slave.unload();
    }
}
