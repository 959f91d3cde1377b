package PelveBex;

import java.util.Date;

/**
 * Holds license data; the defaults mean no license has been read yet.
 */
final class LicenseInfo {

    int licensedUnits = -1;

    Date expiryDate;

    boolean expired = false;

    LicenseType type = LicenseType.undefiend;

}
