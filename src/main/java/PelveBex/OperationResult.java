package PelveBex;

import PelveBex.Enums.eLogLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The Results from an IO on the Serial Interface.
 */
public class OperationResult {

	public enum eQuality {

		/**
		 * Quality not yet determined.
		 */

		UNDEFINED(-9999),

		/** ILLEGAL FUNCTION 01 */
		BAD_MB_ERROR_01_ILLEGAL_FUNCTION(1),

		/** ILLEGAL DATA ADDRESS 02 */
		BAD_MB_ERROR_02_ILLEGAL_DATA_ADDRESS(2),

		/** ILLEGAL DATA VALUE 03 */
		BAD_MB_ERROR_03_ILLEGAL_DATA_VALUE(3),

		/** SERVER DEVICE FAILURE 04 */
		BAD_MB_ERROR_04_SERVER_DEVICE_FAILURE(4),

		/** + ACKNOWLEGE 05 */
		BAD_MB_ERROR_05_ACKNOWLEDGE(5),

		/** SERVER DEVICE BUSY 06 */
		BAD_MB_ERROR_06_SERVER_DEVICE_BUSY(6),

		/** MEMORY PARITY ERROR 08 */
		BAD_MB_ERROR_08_MEMORY_PARITY_ERROR(8),

		/** GATEWAY PATH UNAVAILABLE 0A */
		BAD_MB_ERROR_0A_GATEWAY_PATH_UNAVAILABLE(10),

		/** GATEWAY TARGET DEVICE FAILED TO RESPOND 0B */
		BAD_MB_ERROR_0B_GATEWAY_TARGET_DEVICE_FAILED_TO_RESPOND(11),

		/**
		 * General Good
		 */

		GOOD(0),
		/**
		 * The Antwort hat einen Fehler erkannt
		 */
		BAD(-1),
		/**
		 * Modbus error - code is unknown
		 */
		BAD_UNKNOWN_ERROR(-2),
		/**
		 * Response with an unexpected functioncode
		 */
		BAD_UNEXPECTED_FUNCTION_CODE(-3),
		/**
		 * Timeout by waiting for an answer
		 */
		BAD_TIMEOUT(-4),
		/**
		 * Cannot connect to the specified TCP/IP device.
		 */
		BAD_CANNOT_CONNECT_TO_DEVICE(-5),
		/**
		 * Cannot open serial port. Please check the com settings. Is it opened by
		 * another application?
		 */
		BAD_CANNOT_OPEN_SERIAL_PORT(-6),
		/**
		 * The call contains no request data.
		 */
		BAD_NO_REQUEST_DATA_IN_CALL(-7),
		
	    /**
	     * The device is not connected.
	     */
	    BAD_DEVICE_IS_NOT_CONNECTED(-8),
		
		   /**
	     * Operation not allowed. No valid license available.
	     */
	    BAD_LICENSE_ERROR(-9),
	
		   /**
	     * Operation was not allowed with the installed license.
	     */
	    BAD_OPERATION_NOT_ALLOWED_WITH_THE_CURRENT_LICENSE(-10),
		
		/**
		 * This statuscode indicates an operation without answer. Only valid in cases of
		 * broadcast. Not an error.
		 */
		BAD_NO_DATA_IN_ANSWER_AVAILABLE(-11),
		
		/**
		 * The answer contains a wrong Bus identifier.
		 */
		BAD_WRONG_BUS_IDENTIFIER_IN_ANSWER(-12),
		
		/**
		 * The answer contains a functioncode different from the request.
		 */
		BAD_WRONG_FUNCTIONCODE_IN_ANSWER(-13),
		
		/**
		 * The answer contains a wrong TransactionsID.
		 */
		BAD_WRONG_TRANSACTIONID_IN_ANSWER(-14),
		
		/**
		 * The answer contains a wrong ProtocolID.
		 */
		BAD_WRONG_PROTOKOLLID_IN_ANSWER(-15),
		
		/**
		 * The answer contains a wrong Quantity which not matches to the requested data.
		 */
		BAD_WRONG_QUANTITY_IN_ANSWER(-16),
		
		/**
		 * User functions (requests - responses) are only availability from ModbusIP (TCP).
		 */
		BAD_USERFUNCTION_NOT_AVAILABLE_WITH_CONNECTIONTYPE_RTU(-17),
		
		/**
		 * The answer contains invalid data.
		 */
		BAD_INVALID_DATA_IN_RESPONSE(-18),
		
		/**
		 * The modbus answer has a invalid checksum.
		 */
		BAD_INVALID_CHECKSUM_IN_ANSWER(-19),
		
		/**
		 * Writes operations on holding and input registers are in 32 bit register mode
		 * only valid for 32 bit datatypes! This will have this operation an illegal
		 * result! Please align your used datatypes to the used register mode!
		 */
		BAD_ILLEGAL_32BIT_WRITE_OPERATION(-20),
		
		/**
		 * This is the only positive value that is not a Modbus exception code.
		 */
		RESULT_RXTX_NOT_AVAILABLE(20);
		
		/**
		 * Gets the current value.
		 *
		 * 
		 */
		public final int getValue() {
			return value;
		}

		private final int value;

		/**
		 * Gets all values of the enum as 'string' array
		 * 
		 * 
		 */
		public static String[] getEnumMember() {
			// The names come out in declaration order, for example UNDEFINED first.
			String[] e = new String[values().length];

			int i = 0;
			for (eQuality x : values()) {
				e[i++] = x.toString();
			}

			return e;
		}

		eQuality(int value) {
			this.value = value;
		}

		/**
		 * Searches a Value
		 * 
		 * 
		 */
		public static eQuality getEnum(int iValue) {
			// Searches linearly in declaration order and returns the first member with that value.
			// Returns null when no member matches, so callers must handle null.
			for (eQuality currentMember : values()) {
				if (currentMember.getValue() == iValue) {
					return currentMember;
				}
			}
			return null;
		}
	};

	/**
	 * Each result collects its own diagnostic entries; quality changes are added here by
	 * setQuality and setQualityValue.
	 */
	LogEntryBuffer diagnosticLog = new LogEntryBuffer();

	/**
	 * Gets the diagnosticlog for this request.
	 * 
	 * 
	 */
	public List<LogEntry> getDiagnosticLog() {
		return diagnosticLog.getEntries();
	}

	public void getDiagnosticLog(String outputFile) throws IOException {
		// The stream is closed even if the write fails.
		// The text is encoded with the platform default charset.
		FileOutputStream fos = new FileOutputStream(outputFile);
		StringBuilder outputData = new StringBuilder();
		for (LogEntry entry : this.diagnosticLog.getEntries()) {
			outputData.append(entry.toString());
			// Each entry ends with the platform line separator, including the last one.
			outputData.append(System.getProperty("line.separator"));
		}
		try {
			fos.write(outputData.toString().getBytes());
			fos.flush();
		} finally {
			fos.close();
		}
	}
	public String getDiagnosticLogString() {
		StringBuilder outputData = new StringBuilder();
		for (LogEntry entry : this.diagnosticLog.getEntries()) {
			outputData.append(entry.toString());
			outputData.append(System.getProperty("line.separator"));
		}

		return outputData.toString();
	}
	  
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		// This compares references, not content. Only the shared "" literal selects the class-name
		// branch, while an equal string built elsewhere still gives the detailed text.
		if (this.requestDescription != "") {
			sb.append("Result with Quality " + String.valueOf(this.quality));
			sb.append(" from Request " + this.requestDescription);
		} else {
			sb.append(this.getClass().toString());
		}

		return sb.toString();
	}

	int slaveID = 1;

	public int getSlaveID() {
		return slaveID;
	}

	/**
	 * The Request wich cause the data.
	 */
	String requestDescription = "";

	/**
	 * Holds the caller info for this Request. (where did this request come from?)
	 */
	String sourceName = "";

	/**
	 * Holds the Info (hex) about possible errors.
	 */
	eQuality quality = eQuality.UNDEFINED;

	public eQuality getQuality() {
		return this.quality;
	}

	/**
	 * The bundle is loaded for every result. Its keys are the eQuality member names, and a missing
	 * bundle makes the constructor throw.
	 */
	private ResourceBundle messageBundle = ResourceBundle.getBundle("PelveBex.resources.OperationResult");
	
	private Exception innerException;
	/**
	 * Gets the inner exception from this response.
	 */
	public Exception getInnerException(){
		return this.innerException;
	}

	final void setInnerException(Exception exception){
		// Only the first exception is kept; later calls leave it unchanged.
		if(this.innerException==null)
			this.innerException=exception;
	}
	
	/**
	 * Holds the current Message - in case of an error.
	 */
	private String message = "";

	public String getMessage() {

		// This checks for null and for the "" literal by reference. If neither applies, the
		// quality name is used as the fallback.
		if (message != null && message != "")
			return this.message;

		if (this.quality != null) {
			return this.quality.toString();
		} else {
			return "";
		}
	}

	final void setMessage(String Message)
	{
		this.message=Message;
	}
	final int getQualityValue() {
		return this.qualityValue;
	}

	/**
	 * Starts at BAD's value -1, while quality starts as UNDEFINED. The two fields agree only after
	 * a setter has run.
	 */
	private int qualityValue = eQuality.BAD.getValue();


	/**
	 * Setzt den EingabequalityWert.
	 * 
	 * 
	 */
	final void setQuality(eQuality value) {
		// A null value throws here before anything is changed.
		this.qualityValue = value.getValue();

		// Only real changes are logged, so setting the same quality again adds no log entry.
		if (this.quality != value) {
			this.diagnosticLog.add(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " " + this.sourceName, " => Change Quality to " + String.valueOf(value), eLogLevel.Information));
		}

		this.quality = value;
		try {
			// If there is no bundle text for this quality, the text for BAD is used instead.
			this.message = messageBundle.getString(String.valueOf(this.quality));
		} catch (Exception Ex) {
			this.message = messageBundle.getString(String.valueOf(OperationResult.eQuality.BAD));
		}
	}

	/**
	 * Setzt den Qualitywert.
	 * 
	 * 
	 */
	final void setQualityValue(int value) {
		this.qualityValue = value;
		// A code with no matching member is mapped to BAD, while the raw code is still kept in
		// qualityValue. For example, 99 gives BAD with the message text for BAD followed by "99!".
		eQuality nValue = eQuality.getEnum(value);

		if (nValue == null) {
			nValue = eQuality.BAD;
		}

		if (this.quality != nValue) {
			this.diagnosticLog.add(new LogEntry(Calendar.getInstance(), this.getClass().getName(),
					" => Change Quality to " + String.valueOf(nValue), eLogLevel.Information));
		}

		this.quality = nValue;

		try {

			// For BAD the raw numeric code is added to the message so an unmapped code stays
			// visible.
			if (this.quality == eQuality.BAD) {
				this.message = messageBundle.getString(String.valueOf(this.quality)) + String.valueOf(value) + "!";
			} else {
				this.message = messageBundle.getString(String.valueOf(this.quality));
			}

		} catch (Exception Ex) {
			// The fallback also looks up the bundle, so a missing BAD key would throw out of this
			// method.
			this.message = messageBundle.getString(String.valueOf(OperationResult.eQuality.BAD)) + String.valueOf(value)
					+ "!";
		}

	}

}
