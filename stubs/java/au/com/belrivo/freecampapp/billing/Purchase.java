/*
 * Stand-in for the in-app billing helper's purchase (see IabHelper); the stand-in never makes one.
 */
package au.com.belrivo.freecampapp.billing;

public class Purchase {

	String mSku;

	public String getSku() {
		return mSku;
	}
}
