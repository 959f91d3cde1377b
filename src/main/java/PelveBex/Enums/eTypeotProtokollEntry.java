package PelveBex.Enums;

/**
 * Selects whether protocol log entries carry only text or also the data.
 */
public enum eTypeotProtokollEntry {
/**
     *  "Text" only shows info and data is not included .
     */
Text,
/// <summary>
    /// Shows info and data.
/// </summary>
Text_and_Data
}
