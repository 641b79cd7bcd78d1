// Stand-in for the google_iab billing service: a small in-process store, no network.
package games.moisoni.google_iab.type;

public enum ErrorType {
    CONSUME_ERROR, CONSUME_WARNING, ACKNOWLEDGE_ERROR, ACKNOWLEDGE_WARNING, USER_CANCELED,
    SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE, DEVELOPER_ERROR,
    ITEM_ALREADY_OWNED, ITEM_NOT_OWNED
}
