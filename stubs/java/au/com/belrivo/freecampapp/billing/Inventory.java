/*
 * Stand-in for the in-app billing helper's inventory (see IabHelper): it owns nothing.
 */
package au.com.belrivo.freecampapp.billing;

public class Inventory {

	public Purchase getPurchase(String sku) {
		return null;
	}
}
