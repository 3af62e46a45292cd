/*
 * Robolectric tests for Play billing and licensing, in which the test plays the store. It
 * generates an RSA key pair, installs the public key as the licensing key and signs purchase JSON
 * with the private key. Purchases are fed straight into BillingManager.onPurchasesUpdated.
 * Outcomes are read from Unity messages and from data recovered by callback id.
 */
package com.jalnorix.tech.googleplay;

import static com.zalrivik.bravelandbattles.UnityHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jalnorix.tech.core.UnityCallbackManager;
import com.zalrivik.bravelandbattles.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {

    /**
     * The Play Store's part, played by the test alone: its key, and the purchases it signs.
     */
    private static final KeyPair STORE_KEY;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 2048-bit RSA key. A failure here aborts loading the class as an initializer error.
            generator.initialize(2048);
            STORE_KEY = generator.generateKeyPair();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        // Set in the static initializer, so the key is in place before any test verifies a
        // signature.
        GooglePlayLicensing.BASE64_PUBLIC_KEY = Base64.getEncoder().encodeToString(STORE_KEY.getPublic().getEncoded());
    }

    private static String sign(String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes of the exact data string, then Base64-encoded.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(STORE_KEY.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static String purchase(String productId, int purchaseState) {
        // Builds purchase JSON whose token is token-<productId>, for example token-gems_100. The
        // tests expect purchaseState 0 to succeed and 1 to fail with error 101.
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"com.zalrivik.bravelandbattles\",\"productId\":\""
                + productId + "\",\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"token-" + productId + "\"}";
    }

    private static void deliver(int responseCode, String data, String signature) throws Exception {
        // Builds a one-purchase update with the given response code, in the shape the billing
        // library delivers.
        BillingManager.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(responseCode).build(),
                List.of(new Purchase(data, signature)));
    }

    private static int lastErrorCode() {
        List<String> messages = UnityHost.messages();
        // Takes the last Unity message, checks that it is a PurchaseProductError callback and cuts
        // out the id between the parentheses. For "...PurchaseProductError(7)" the id is "7", and
        // errorCode is then read by reflection from the recovered error.
        String last = messages.get(messages.size() - 1);
        assertTrue(last, last.startsWith("PPGoogleBillingManager._PPGoogleBilling_Callback_PurchaseProductError("));
        Object error = UnityCallbackManager.getInstance().recoverData(last.substring(last.indexOf('(') + 1, last.length() - 1));
        return (Integer) field(error, "errorCode");
    }

    @Test
    public void withoutThePlayStoreBillingIsUnavailableAndEveryRequestAnswersAnError() {
        UnityHost.launch();
        BillingManager billing = BillingManager.getInstance();
        billing.initialize();
        UnityHost.messages();
        assertFalse(billing.canMakePurchases());

        String id = billing.requestProducts(new String[] {"gems_100"});
        assertEquals("PPGoogleBillingManager._PPGoogleBilling_Callback_RequestProductsError(" + id + ")",
                UnityHost.messages().get(0));
        billing.purchaseProduct("gems_100");
        // Error code 101 is what the test expects when a purchase cannot be made.
        assertEquals(101, lastErrorCode());
        billing.consumePurchase("token");
        billing.recoverPurchases();
        billing.uninitialize();
        assertEquals(2, UnityHost.messages().size());
    }

    @Test
    public void aSignedPurchaseReachesUnityWithDataSignatureAndDetail() throws Exception {
        UnityHost.launch();
        String data = purchase("gems_100", 0);
        String signature = sign(data);
        deliver(BillingResponseCode.OK, data, signature);

        String id = UnityHost.lastId("PPGoogleBillingManager._PPGoogleBilling_Callback_PurchaseProduct(");
        Object result = BillingManager.getInstance().getResult(id);
        assertEquals(data, field(result, "data"));
        assertEquals(signature, field(result, "signature"));
        assertEquals("token-gems_100", ((JSONObject) field(result, "detail")).getString("purchaseToken"));
        assertNull(BillingManager.getInstance().getResult(id));
    }

    @Test
    public void badSignaturesUnfinishedPurchasesAndStoreErrorsAnswerTheErrorCallback() throws Exception {
        UnityHost.launch();
        // A signature made over a different purchase is rejected with 101.
        deliver(BillingResponseCode.OK, purchase("gems_100", 0), sign(purchase("gems_500", 0)));
        assertEquals(101, lastErrorCode());
        // A valid signature on purchaseState 1 is also rejected with 101.
        deliver(BillingResponseCode.OK, purchase("gems_100", 1), sign(purchase("gems_100", 1)));
        assertEquals(101, lastErrorCode());
        // Store errors are passed through with their own response code as errorCode.
        deliver(BillingResponseCode.USER_CANCELED, purchase("gems_100", 0), sign(purchase("gems_100", 0)));
        assertEquals(BillingResponseCode.USER_CANCELED, lastErrorCode());
        deliver(BillingResponseCode.ITEM_ALREADY_OWNED, purchase("gems_100", 0), sign(purchase("gems_100", 0)));
        assertEquals(BillingResponseCode.ITEM_ALREADY_OWNED, lastErrorCode());

        // The product android.test.purchased is expected to reach the success callback even with a
        // signature that does not verify. awaitMessage waits because that callback may arrive
        // asynchronously.
        deliver(BillingResponseCode.OK, purchase("android.test.purchased", 0), "not a signature");
        UnityHost.awaitMessage("PPGoogleBillingManager._PPGoogleBilling_Callback_PurchaseProduct(");
    }

    @Test
    public void theLicenceServerRefusesAndUnityReadsStatusMinusOne() {
        UnityHost.launch();
        String id = GooglePlayLicensing.checkLicense();
        assertEquals(List.of("PPGooglePlayLicensingManager._PPGooglePlay_Callback_LicensingCheck(" + id + ")"),
                UnityHost.messages());
        assertEquals(-1, field(GooglePlayLicensing.getCheckLicenseResult(id), "status"));
    }
}
