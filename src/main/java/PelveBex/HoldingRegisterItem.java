/*
 * Holds one holding-register value as raw bytes (two in 16-bit mode, four otherwise) and decodes
 * them into an unsigned number according to a configured byte order. writeBytes decodes the value
 * before and after it replaces the bytes and sends both values to the registered change handlers.
 * readValue and getBytes decode the current value and report it to the registered read handlers.
 * Two separate reentrant locks guard the change-handler map and the read-handler map, and each
 * lock stays held while its handlers run.
 */
package PelveBex;

import PelveBex.Enums.eByteOrder;
import PelveBex.Enums.eDataStoreEventActivator;
import PelveBex.Enums.eModbusRegion;
import PelveBex.Enums.eRegisterMode;
import PelveBex.UnsignedDatatypes.UBuilder;
import PelveBex.UnsignedDatatypes.UInteger;
import PelveBex.UnsignedDatatypes.UShort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

final class HoldingRegisterItem
{
    /**
     * Raw register bytes in the order they were written; the constructor sizes this array by mode,
     * but after writeBytes its length is whatever the caller passed.
     */
    private byte[] registerBytes;
    private UShort address = UBuilder.createUshort(0);
    private eModbusRegion region;
    /**
     * Selects 16-bit or 32-bit decoding, and whether handlers receive a UShort or a UInteger.
     */
    private eRegisterMode registerMode = eRegisterMode._16Bit;
    /**
     * Decides how registerBytes are rearranged before conversion; see decode16Bit and decode32Bit.
     */
    private eByteOrder byteOrder = eByteOrder.AB_CD;
    /**
     * Change handlers keyed by their own UUID, so one handler is held at most once; guarded by
     * changeLock.
     */
    private HashMap<UUID, DataStoreItemChangeEventHandler> changeHandlers = new HashMap<>();
    private ReentrantLock changeLock = new ReentrantLock();
    /**
     * Read handlers keyed the same way under a lock of their own, so a read notification never
     * waits on a change dispatch.
     */
    private HashMap<UUID, DataStoreItemReadEventHandler> readHandlers = new HashMap<>();
    private ReentrantLock readLock = new ReentrantLock();

    /**
     * Leaves registerBytes null and region unset; only code inside the class can call it.
     */
    private HoldingRegisterItem()
    {
        super();
    }

    HoldingRegisterItem(UShort myAddress, eRegisterMode myRegisterMode, eByteOrder myByteOrder)
    {
        super();

        byteOrder = myByteOrder;
        address = myAddress;
        region = eModbusRegion.HoldingRegister;
        registerMode = myRegisterMode;

        // One 16-bit register takes two bytes; any other mode gets four, i.e. two registers.
        registerBytes = new byte[registerMode == eRegisterMode._16Bit ? 2 : 4];
    }

    /**
     * Reads the current value of this item without notifying the read handlers
     *
     * @return Current value
     */
    private UInteger readInteger()
    {
        UShort short16bit = UBuilder.createUshort(0);
        UInteger int32bit = UBuilder.createUint(0);

        switch (registerMode)
        {
            case _32Bit:
                try
                {
                    int32bit = decode32Bit();
                } catch (Exception ex)
                {
                }
                break;

            case _16Bit:
                try
                {
                    short16bit = decode16Bit(registerBytes);

                } catch (Exception ex)
                {
                }
                break;
        }

        // A 16-bit value is widened to UInteger so both modes share one return type; a decode that
        // throws yields 0.
        return registerMode.equals(eRegisterMode._16Bit) ? UBuilder.createUint(short16bit.intValue()) : int32bit;
    }

    /**
     * Decodes like readInteger, then reports the value to the read handlers tagged with the given
     * activator before returning it.
     */
    final UInteger readValue(eDataStoreEventActivator activator)
    {
        // read value
        UShort short16bit = UBuilder.createUshort(0);
        UInteger int32bit = UBuilder.createUint(0);

        switch (registerMode)
        {
            case _32Bit:
                try
                {
                    int32bit = decode32Bit();
                } catch (Exception ex)
                {
                }
                break;

            case _16Bit:
                try
                {
                    short16bit = decode16Bit(registerBytes);

                } catch (Exception ex)
                {
                }
                break;
        }

        //notify read handlers
        notifyRead(new DataStoreItemReadArg(address, region, registerMode.equals(eRegisterMode._16Bit) ? short16bit : int32bit, activator));


        return registerMode.equals(eRegisterMode._16Bit) ? UBuilder.createUint(short16bit.intValue()) : int32bit;
    }

    /**
     * Decodes the value only to report it to the read handlers with the Modbus activator, then
     * returns the stored array itself, not a copy.
     */
    final byte[] getBytes()
    {
        // read value
        UShort short16bit = UBuilder.createUshort(0);
        UInteger int32bit = UBuilder.createUint(0);

        switch (registerMode)
        {
            case _32Bit:
                try
                {
                    int32bit = decode32Bit();
                } catch (Exception ex)
                {
                }
                break;

            case _16Bit:
                try
                {
                    short16bit = decode16Bit(registerBytes);

                } catch (Exception ex)
                {
                }
                break;
        }

        //notify read handlers
        notifyRead(new DataStoreItemReadArg(address, region, registerMode.equals(eRegisterMode._16Bit) ? short16bit : int32bit, eDataStoreEventActivator.Modbus));

        return registerBytes;
    }

    /**
     * Replaces the stored bytes with a copy of inBytes and fires the change handlers even when the
     * new value equals the old one. Old and new values are decoded in the same mode, and any
     * decode that throws leaves that value at 0.
     */
    final void writeBytes(byte[] inBytes, eDataStoreEventActivator activator)
    {
        UShort oldShortValue = UBuilder.createUshort(0);
        UInteger oldIntValue = UBuilder.createUint(0);
        UShort newShortValue = UBuilder.createUshort(0);
        UInteger newIntValue = UBuilder.createUint(0);

        switch (registerMode)
        {
            case _16Bit:
                // decode old value
                try
                {
                    // get value.
                    oldShortValue = decode16Bit(registerBytes);
                } catch (Exception ex)
                {
                }

                // set value
                registerBytes = inBytes.clone();

                // decode new value
                try
                {
                    // get value.
                    newShortValue = decode16Bit(registerBytes);
                } catch (Exception ex)
                {
                }

                break;
            case _32Bit:
                // decode old value
                try
                {
                    // get value.
                    oldIntValue = decode32Bit();
                } catch (Exception ex)
                {
                }

                // set value
                registerBytes = inBytes.clone();

                // decode new value
                try
                {
                    // get value.
                    newIntValue = decode32Bit();
                } catch (Exception ex)
                {
                }
                break;
        }

        // fire ChangeHandlers
        DataStoreItemChangeArg currentArg = new DataStoreItemChangeArg(address, region,
                registerMode.equals(eRegisterMode._16Bit) ? oldShortValue : oldIntValue,
                registerMode.equals(eRegisterMode._16Bit) ? newShortValue : newIntValue,
                activator);

        ArrayList<DataStoreItemChangeArg> tmpList;
        try
        {
            // Each handler gets a list holding just this one change.
            tmpList = new ArrayList<DataStoreItemChangeArg>();
            tmpList.add(currentArg);

            // The lock is held while the handlers run, so a slow handler delays further writes to
            // this item and any change to its handler set.
            changeLock.lock();

            for (Map.Entry<UUID, DataStoreItemChangeEventHandler> currHand :
                    changeHandlers.entrySet()
            )
            {
                currHand.getValue().fireDataStoreItemChange(tmpList);
            }
        } finally
        {
            changeLock.unlock();
        }
    }

    /**
     * Decodes the bytes passed in. AB_CD and CD_AB hand toUShort a copy run through reverseBytes;
     * BA_DC and DC_BA hand it the bytes as they are, e.g. {0x12, 0x34} unchanged.
     */
    private UShort decode16Bit(byte[] input) throws Exception
    {
        byte[] res16Bit = new byte[2];

        switch (byteOrder)
        {
            case AB_CD:
            case CD_AB:
                res16Bit = ModbusRequestFactory.reverseBytes(input.clone());
                break;
            case BA_DC:
            case DC_BA:
                res16Bit = input.clone();
                break;
        }

        // get value.
        return ModbusRequestFactory.toUShort(res16Bit, 0);
    }

    /**
     * Reads the field directly. With stored bytes A B C D, CD_AB gives toUInteger B A D C, BA_DC
     * gives C D A B, DC_BA passes them unchanged, and AB_CD passes a copy through reverseBytes.
     * With fewer than four stored bytes the CD_AB and BA_DC branches throw an index exception,
     * which the callers turn into 0.
     */
    private UInteger decode32Bit() throws Exception
    {
        byte[] res32Bit = new byte[4];

        switch (byteOrder)
        {
            case AB_CD:
                res32Bit = ModbusRequestFactory.reverseBytes(registerBytes.clone());
                break;
            case CD_AB:
                res32Bit[0] = registerBytes[1];
                res32Bit[1] = registerBytes[0];
                res32Bit[2] = registerBytes[3];
                res32Bit[3] = registerBytes[2];
                break;
            case BA_DC:
                res32Bit[0] = registerBytes[2];
                res32Bit[1] = registerBytes[3];
                res32Bit[2] = registerBytes[0];
                res32Bit[3] = registerBytes[1];
                break;
            case DC_BA:
                res32Bit = registerBytes.clone();
                break;
        }

        // get value.
        return ModbusRequestFactory.toUInteger(res32Bit, 0);
    }

    /**
     * Ignores null; a handler whose UUID is already present is not replaced, so the first
     * registration wins.
     */
    final void addChangeHandler(DataStoreItemChangeEventHandler handler)
    {
        if (handler == null)
            return;

        try
        {
            changeLock.lock();

            if (changeHandlers.containsKey(handler.getUUID()))
                return;

            changeHandlers.put(handler.getUUID(), handler);
        } finally
        {
            changeLock.unlock();
        }
    }

    /**
     * Ignores null and unknown UUIDs; removal goes by UUID, so any object with the same UUID
     * removes the registered handler.
     */
    final void removeChangeHandler(DataStoreItemChangeEventHandler handler)
    {
        if (handler == null)
            return;

        try
        {
            changeLock.lock();

            if (!changeHandlers.containsKey(handler.getUUID()))
                return;

            changeHandlers.remove(handler.getUUID());
        } finally
        {
            changeLock.unlock();
        }
    }

    /**
     * Same rules as addChangeHandler, applied to the read-handler map under readLock.
     */
    final void addReadHandler(DataStoreItemReadEventHandler handler)
    {
        if (handler == null)
            return;

        try
        {
            readLock.lock();

            if (readHandlers.containsKey(handler.getUUID()))
                return;

            readHandlers.put(handler.getUUID(), handler);
        } finally
        {
            readLock.unlock();
        }
    }

    /**
     * Same rules as removeChangeHandler, applied to the read-handler map.
     */
    final void removeReadHandler(DataStoreItemReadEventHandler handler)
    {
        if (handler == null)
            return;

        try
        {
            readLock.lock();

            if (!readHandlers.containsKey(handler.getUUID()))
                return;

            readHandlers.remove(handler.getUUID());
        } finally
        {
            readLock.unlock();
        }
    }

    /**
     * Called by readValue and getBytes; each read handler receives a one-element list while
     * readLock stays held.
     */
    private void notifyRead(DataStoreItemReadArg currentArg)
    {
        ArrayList<DataStoreItemReadArg> tmpList;
        try
        {
            tmpList = new ArrayList<DataStoreItemReadArg>();
            tmpList.add(currentArg);

            readLock.lock();

            for (Map.Entry<UUID, DataStoreItemReadEventHandler> currHand :
                    readHandlers.entrySet()
            )
            {
                currHand.getValue().fireDataStoreItemRead(tmpList);
            }
        } finally
        {
            readLock.unlock();
        }
    }

    @Override
    public final String toString()
    {
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append("DataStoreItem");
        strBuilder.append(" for a holding register");
        strBuilder.append("DataStoreItem_HoldingRegister");
        strBuilder.append(" with Value ");
        // Uses readInteger instead of readValue, so printing the item never fires read handlers.
        strBuilder.append(String.valueOf(readInteger()));
        strBuilder.append(" at adress ");
        strBuilder.append(String.valueOf(address));

        return strBuilder.toString();
    }
}
