package purchase;

/**
 * How a VOD purchase is paid: charged to the subscriber's bill, or taken from the prepaid wallet
 * of the account. VodConfirm words the price after it.
 */
public enum PurchaseType {
    BILL,
    WALLET
}
