package PelveBex;

import PelveBex.Enums.eLogLevel;
import PelveBex.Enums.eTypeotProtokollEntry;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * One log line, either text alone or text plus a hex dump of data, with a stack trace captured for
 * errors.
 */
public class LogEntry {

    private Calendar timeStamp;
    private String text;
    private eLogLevel logLevel;
    private String sender;
    private String dataHex;
    private eTypeotProtokollEntry entryType;
    private StringBuilder stackTrace = new StringBuilder();

    LogEntry(Calendar timeStamp, String sender, final String text, eLogLevel logLevel) {
        this.logLevel = logLevel;
        this.timeStamp = timeStamp;
        this.text = text;
        this.sender = sender;
        this.entryType = eTypeotProtokollEntry.Text;
        // Only Error entries record a stack trace. Starting at index 2 and stopping one before the
        // end drops frames at both ends of the call stack, one frame per line.
        if (logLevel.equals(eLogLevel.Error)) {
            java.lang.StackTraceElement[] stackTraceElements = java.lang.Thread.currentThread().getStackTrace();
            for (int i = 2; i < stackTraceElements.length - 1; i++) {
                stackTrace.append(stackTraceElements[i].toString());
                stackTrace.append(System.getProperty("line.separator"));
            }
        }
    }

    /**
     * data must not be null; the loop iterates it directly.
     */
    LogEntry(Calendar timeStamp, String sender, final String text, byte[] data, eLogLevel logLevel) {
        this.logLevel = logLevel;
        this.timeStamp = timeStamp;
        this.text = text;
        this.sender = sender;
        this.entryType = eTypeotProtokollEntry.Text_and_Data;
        StringBuilder sb = new StringBuilder();

        // Each byte becomes unsigned hex without padding, for example 0x0A and 0xFF give "0xa 0xff
        // ". Empty data leaves dataHex null.
        for (byte b : data) {
            sb.append("0x");
            sb.append(Integer.toHexString(core.toUnsigned(b)));
            sb.append(" ");
            this.dataHex = sb.toString();
        }

        if (logLevel.equals(eLogLevel.Error)) {
            // The same frames as the text constructor, one frame per line.
            java.lang.StackTraceElement[] stackTraceElements = java.lang.Thread.currentThread().getStackTrace();
            for (int i = 2; i < stackTraceElements.length - 1; i++) {
                stackTrace.append(stackTraceElements[i].toString());
                stackTrace.append(System.getProperty("line.separator"));
            }
        }
    }

    @Override
    public String toString() {
        // Uses the default locale's date-time format.
        String sTimeStamp = DateFormat.getDateTimeInstance().format(this.timeStamp.getTime());

        switch (entryType) {
            case Text:
                return sTimeStamp + " " + logLevel.toString() + " " + sender + " "
                        + text + ((stackTrace.length() > 0) ? (" @ " + stackTrace.toString()) : "");
            case Text_and_Data:
                return sTimeStamp + " " + logLevel.toString() + " " + sender + " "
                        + text + " " + dataHex + ((stackTrace.length() > 0) ? (" @ " + stackTrace.toString()) : "");
        }

        // Reached only if entryType is neither Text nor Text_and_Data; this form leaves out the
        // sender.
        return sTimeStamp + " " + logLevel.toString() + " " + text + ((stackTrace.length() > 0) ? (" @ " + stackTrace.toString()) : "");
    }

    public Calendar getTimeStamp() {
        return timeStamp;
    }

    public String getSender() {
        return sender;
    }

    public String getText() {
        // For data entries, the hex dump is appended to the text.
        switch (entryType) {
            case Text:
                return text;
            case Text_and_Data:
                return text + " " + dataHex;
        }
        return text;
    }

    public eLogLevel getLogLevel() {
        return logLevel;
    }

    public String getStackTraceString() {
        return this.stackTrace.toString();
    }

}
