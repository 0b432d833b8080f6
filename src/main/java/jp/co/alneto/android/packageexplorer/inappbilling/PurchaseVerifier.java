/*
 * Verifies signed purchase responses and turns them into Purchase objects. generateNonce records a
 * random nonce in a static set shared by every caller. parsePurchases checks the RSA signature
 * against an embedded public key, reads the JSON and rejects it unless its nonce is in that set.
 * It then builds the purchase list and removes the nonce, so a second parse of the same response
 * returns null.
 */
package jp.co.alneto.android.packageexplorer.inappbilling;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import jp.co.alneto.android.packageexplorer.inappbilling.security.Base64;
import jp.co.alneto.android.packageexplorer.inappbilling.security.VerificationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifier {

	private static final SecureRandom secureRandom = new SecureRandom();
    /**
     * Static, so generateNonce, isNonceKnown and removeNonce all share one set across callers;
     * long values are boxed to Long on both add and lookup, so equal values match.
     */
    private static HashSet issuedNonces = new HashSet();
	
    public static long generateNonce() {
    	
    	// The nonce is recorded before it is returned, so a response carrying it passes
    	// isNonceKnown until removeNonce runs.
    	long l = secureRandom.nextLong();
    	issuedNonces.add(l);
    	return l;
    }

    /**
     * Decodes Base64 into X.509 public-key bytes and builds an RSA key from them. A missing RSA
     * provider becomes a RuntimeException, while undecodable Base64 or a malformed key becomes an
     * IllegalArgumentException.
     */
    public static PublicKey parsePublicKey(String key) {
    	try {
    		byte[] bytes = Base64.decode(key);
    		X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(bytes);
    		return KeyFactory.getInstance("RSA").generatePublic(x509EncodedKeySpec);
    	} catch (NoSuchAlgorithmException e) {
    		throw new RuntimeException(e);
    	} catch (InvalidKeySpecException e) {
    		throw new IllegalArgumentException(e);
    	} catch (VerificationException e) {
    		throw new IllegalArgumentException(e);
    	}
    }

    /**
     * Returns null for null data, a failed signature check, malformed JSON, an unknown nonce, or
     * any order lacking purchaseState, productId or purchaseTime; in all of these cases the nonce
     * stays recorded. With an empty signature the data is read unverified, and only orders not in
     * the PURCHASED state are kept.
     */
    public static ArrayList parsePurchases(String signedData, String signature) {
    	
    	if ((signedData == null)) {
    	    return null;
    	}
    	boolean verified = false;
    	if (!TextUtils.isEmpty(signature)) {
    	    PublicKey publicKey = parsePublicKey(
    	    		"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADC"
    	        + "BiQKBgQCbuGHxZU5z+WE2a9+DmE8Fwi"
    	        + "HLgfN7u2BUjt3PRHXbIdYkkABlAWLdL"
    	        + "hiIBq+3Hjq0p1LvGhN/7mp96ba73eFo"
    	        + "a/bBSQ8PnCLf/6hdzQVQfqt0jmsMqi1"
    	        + "Dn/vrQHkbjC8ty9JLt7exEX4oeEmmt5"
    	        + "4J0qYCOibc6mSpnJ1Oav6LjwIDAQAB");
    	    					
    	    verified = verifySignature(publicKey, signedData, signature);
    	    if (!verified) {
    	        return null;
    	    }
    	}
    	long nonce;
    	JSONArray orders;
    	int numOrders;
    	try {
    	    JSONObject object = new JSONObject(signedData);
    	    // optLong yields 0 when the nonce field is absent, which passes the nonce check only
    	    // if 0 was issued.
    	    nonce = object.optLong("nonce");
    	    orders = object.optJSONArray("orders");
    	    // A missing orders array counts as zero orders, so a response with a known nonce
    	    // yields an empty list.
    	    numOrders = orders != null ? orders.length() : 0;
    	} catch (JSONException e) {
    		return null;
    	}

    	// only accept responses to a nonce this app issued
    	if (!isNonceKnown(nonce)) {
    	    return null;
    	}

    	ArrayList purchases = new ArrayList();
    	for (int i = 0; i < numOrders; i++) {
    	    try {
        	    JSONObject object = orders.getJSONObject(i);
        	    PurchaseState purchaseState = PurchaseState.fromOrdinal(object.getInt("purchaseState"));
        	    String productId = object.getString("productId");
        	    long purchaseTime = object.getLong("purchaseTime");
        	    String orderId = object.optString("orderId", "");
        	    String notifyId = null;
        	    if (object.has("notificationId")) {
        	        notifyId = object.getString("notificationId");
        	    }
        	    String developerPayload = object.optString("developerPayload", null);
        	                
        	    // A non-PURCHASED entry is kept whether or not a signature was checked, but a
        	    // PURCHASED entry needs verified; with an empty signature, a PURCHASED order and
        	    // an order in another state give a one-element list.
        	    if (purchaseState != PurchaseState.PURCHASED || verified) {
        	    	Purchase purchase = new Purchase(purchaseState, notifyId, productId, orderId, purchaseTime, developerPayload);
        	    	purchases.add(purchase);
        	    }
    	    } catch (JSONException e) {
    	        return null;
    	    }
    	}

    	// Reached only after every order parsed, so the nonce is consumed only on success.
    	removeNonce(nonce);
    	return purchases;
    }
    

    public static void removeNonce(long nonce) {
    	issuedNonces.remove(nonce);
    }

    /**
     * Hashes the default-charset bytes of signedData with SHA-1 and checks the RSA signature
     * against them. Any algorithm, key, signature or Base64 decoding failure yields false instead
     * of an exception.
     */
    public static boolean verifySignature(PublicKey key, String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            if (sig.verify(Base64.decode(signature))) {
            	return true;
            }
        } catch (NoSuchAlgorithmException e) {
    		return false;
    	} catch (InvalidKeyException e) {
    		return false;
    	} catch (SignatureException e) {
    		return false;
    	} catch (VerificationException e) {
    		return false;
    	}
        return false;
    }

    public static boolean isNonceKnown(long nonce) {
    	return issuedNonces.contains(nonce);
    }
}
