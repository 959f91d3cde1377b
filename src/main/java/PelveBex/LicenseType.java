package PelveBex;

/**
 * License tiers; the first constant is the unset default used by LicenseInfo.
 */
enum LicenseType {

    undefiend,
    free,
    demo,
    small,
    pro,
    expert

}
