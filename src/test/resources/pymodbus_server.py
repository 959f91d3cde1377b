"""A standard Modbus device for the tests: Debian's pymodbus serving TCP or RTU.

usage: pymodbus_server.py tcp PORT | rtu DEVICE
Unit 1 holds registers 0..99 (register 1 is 0x12F0, the mask write target); its event log holds one event.
"""
import sys

from pymodbus.datastore import ModbusSequentialDataBlock, ModbusServerContext, ModbusSlaveContext
from pymodbus.device import ModbusControlBlock, ModbusDeviceIdentification
from pymodbus.events import RemoteReceiveEvent
from pymodbus.server import StartSerialServer, StartTcpServer
from pymodbus.transaction import ModbusRtuFramer

registers = [0] * 100
registers[1] = 0x12F0
unit = ModbusSlaveContext(hr=ModbusSequentialDataBlock(0, registers), zero_mode=True)
context = ModbusServerContext(slaves={1: unit}, single=False)
identity = ModbusDeviceIdentification()
ModbusControlBlock().addEvent(RemoteReceiveEvent())
ModbusControlBlock().Counter.Event = 0  # a counted event would not fit F07's one-byte status

if sys.argv[1] == "tcp":
    StartTcpServer(context=context, identity=identity, address=("127.0.0.1", int(sys.argv[2])))
else:
    StartSerialServer(context=context, identity=identity, framer=ModbusRtuFramer, port=sys.argv[2], baudrate=9600)
