// Stand-in for the google_iab billing service: a small in-process store, no network.
package games.moisoni.google_iab.type;

public enum ProductType { INAPP }
