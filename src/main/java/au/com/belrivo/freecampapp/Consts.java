package au.com.belrivo.freecampapp;

// Constants class
public class Consts {

    public static final String SKU_ACCOUNT_FULL = "account_upgrade_full";

    // Tag for LogCat
    public static final String TAG = "BELRIVO APP";

    // request code for the purchase flow
    public static final int RC_REQUEST = 10001;

    // last updated db
    public static final String last_updated_db = "2015-01-21 00:00:00";

    //Google Play account info
    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
