package tv.perception.android.net;

/**
 * How a purchase is confirmed: with the account password or with a one-time code.
 */
public enum PurchaseConfirmationType {
    PASSWORD,
    OTP
}
