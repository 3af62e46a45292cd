/*
 * Connects Google Play Billing for one-time (INAPP) products to the Unity object named by
 * UNITY_OBJECT, sending every outcome as a named callback through UnityCallbackManager. initialize
 * must run first: it builds the client and connects, and a successful setup enables purchasing and
 * starts a purchase recovery. requestProducts and recoverPurchasesWithCallback return an id at
 * once and notify Unity under that id later, and getResult reads the stored data back.
 * purchaseProduct queries the product details and then launches the billing flow, whose outcome
 * arrives in onPurchasesUpdated. There each purchase's signature is checked against
 * GooglePlayLicensing's public key before the purchase is forwarded.
 */
package com.jalnorix.tech.googleplay;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.jalnorix.tech.core.UnityCallbackManager;
import com.unity3d.player.UnityPlayer;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton that is also the client's purchase listener, so purchases started by purchaseProduct
 * come back to onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String UNITY_OBJECT = "PPGoogleBillingManager";

    /**
     * The holder class creates the instance on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        static final BillingManager INSTANCE = new BillingManager();
    }

    /**
     * The error code sent to Unity for failures found in this class (client not ready, missing
     * details, failed signature, unusable data), as opposed to codes taken from a BillingResult.
     */
    private static final int BILLING_RESPONSE_RESULT_APP_ERROR = 101;

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holds the outcome of the last setup or disconnect, so it is false until setup finishes with
     * OK and after any disconnect.
     */
    public boolean canMakePurchases() {
        return mCanPurchase.get();
    }

    /**
     * Builds a fresh client on every call, with pending purchases enabled for one-time products,
     * using UnityPlayer.currentActivity. The connection is asynchronous, so mCanPurchase only
     * changes later from the listener.
     */
    public void initialize() {
        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        if(!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only OK counts as purchasable. Recovery is still attempted after a failed
                    // setup, but tryRecoverPurchases does nothing unless the client is ready.
                    mCanPurchase.set(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);

                    //We check for recovery
                    recoverPurchases();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect only clears the flag; nothing here reconnects, so initialize
                    // has to be called again.
                    mCanPurchase.set(false);
                }
            });
        }

    }

    /**
     * Only a ready connection is ended, and the client object is kept. After that, later calls
     * find it not ready and take their error paths.
     */
    public void uninitialize() {
        if(billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * Returns the id at once, and the product list or an error is posted to Unity under that same
     * id when the query completes.
     */
    public String requestProducts(String[] productIds) {
        final String notificationId = UnityCallbackManager.getInstance().acquireNewId();
        if(billingClient == null || !billingClient.isReady()) {
            //Billing not initialized.
            UnityCallbackManager.getInstance().notifyUnityObject(UNITY_OBJECT, "_PPGoogleBilling_Callback_RequestProductsError", notificationId, new Object() {

            });
            return notificationId;
        }

        // Every id is queried as an INAPP product, and the ids are passed on exactly as given.
        final List<QueryProductDetailsParams.Product> productList = new ArrayList<>(productIds.length);
        for(String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            final List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                            final int size = productDetailsList.size();
                            final Object[] result = new Object[size];
                            // result keeps the library list's indices, and a product without
                            // one-time offer details leaves its slot null in the array sent to
                            // Unity.
                            for(int i = size - 1; i >= 0; --i) {
                                final ProductDetails productDetails = productDetailsList.get(i);
                                final ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                                if(offerDetails != null) {
                                    ProductResult p = new ProductResult();
                                    p.productId = productDetails.getProductId();
                                    p.title = productDetails.getTitle();
                                    p.priceText = offerDetails.getFormattedPrice();
                                    p.priceCurrency = offerDetails.getPriceCurrencyCode();
                                    // Converts micros to a price truncated to cents: 1990000
                                    // micros / 10000 = 199, and 199 * 0.01 = 1.99. A value of
                                    // 1999999 also gives 199, so anything below a cent is dropped.
                                    p.priceValue = (double)(offerDetails.getPriceAmountMicros() / 10000L) * 0.01;

                                    result[i] = p;
                                }
                            }
                            UnityCallbackManager.getInstance().notifyUnityObject(UNITY_OBJECT, "_PPGoogleBilling_Callback_RequestProducts", notificationId, result);
                        } else {
                            UnityCallbackManager.getInstance().notifyUnityObject(UNITY_OBJECT, "_PPGoogleBilling_Callback_RequestProductsError", notificationId, new Object() {

                            });
                        }
                    }
                });
        return notificationId;
    }

    /**
     * Returns nothing. Failures go to Unity through the PurchaseProductError callback, and a
     * completed purchase arrives later via onPurchasesUpdated.
     */
    public void purchaseProduct(String productId) {
        if(billingClient != null && billingClient.isReady()) {
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                            int responseCode = billingResult.getResponseCode();
                            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                            // Exactly one details entry is required, so an unknown id (empty list)
                            // or an error response both become the app error code.
                            if(productDetailsList.size() == 1 && responseCode == BillingClient.BillingResponseCode.OK) {
                                ProductDetails productDetails = productDetailsList.get(0);
                                ImmutableList<BillingFlowParams.ProductDetailsParams> products = ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                );

                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(products)
                                        .build();

                                // The result returned by launchBillingFlow is not checked here;
                                // the outcome is delivered through onPurchasesUpdated.
                                billingClient.launchBillingFlow(UnityPlayer.currentActivity, flowParams);
                            } else {
                                processPurchaseError(BILLING_RESPONSE_RESULT_APP_ERROR);
                            }
                        }
                    });
        } else {
            processPurchaseError(BILLING_RESPONSE_RESULT_APP_ERROR);
        }
    }

    /**
     * Fire-and-forget: the consume result is ignored and nothing reaches Unity. Without a ready
     * client the call does nothing at all.
     */
    public void consumePurchase(String token) {
        if(billingClient != null && billingClient.isReady()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                }
            });
        }
    }

    /**
     * Recovery without an id, so the result goes to Unity as a callback with no notification id.
     */
    public void recoverPurchases() {
        tryRecoverPurchases(null);
    }

    public String recoverPurchasesWithCallback() {
        final String notificationId = UnityCallbackManager.getInstance().acquireNewId();
        tryRecoverPurchases(notificationId);
        return notificationId;
    }

    /**
     * A null notificationId selects the callback without an id. When the client is not ready or
     * the query fails, nothing is sent to Unity, even if the caller holds an id. The mIsRecovering
     * flag only covers scheduling the query, because it is cleared as soon as queryPurchasesAsync
     * returns rather than when its response arrives.
     */
    private void tryRecoverPurchases(String notificationId) {
        if(mIsRecovering.get()) {
            return;
        }
        mIsRecovering.set(true);
        if(billingClient != null && billingClient.isReady()) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                goRecoverPurchases(purchases, notificationId);
                            }
                        }
                    }
            );
        }
        mIsRecovering.set(false);
    }

    /**
     * Returns whatever UnityCallbackManager stores for an id handed out by requestProducts or
     * recoverPurchasesWithCallback.
     */
    public Object getResult(String notificationId) {
        return UnityCallbackManager.getInstance().recoverData(notificationId);
    }

    private void processPurchases(List<Purchase> purchases) {
        for(Purchase purchase : purchases) {
            processPurchaseData(purchase.getOriginalJson(), purchase.getSignature());
        }
    }

    /**
     * Static so that the listeners and callers without an instance can use it. Unity receives an
     * object whose only field is the public errorCode.
     */
    private static void processPurchaseError(final int errorCodeArg) {
        UnityCallbackManager.getInstance().notifyUnityObject(UNITY_OBJECT, "_PPGoogleBilling_Callback_PurchaseProductError", new Object() {
            public final int errorCode = errorCodeArg;
        });
    }

    /**
     * Product ids starting with "android.test." skip the signature check, while unparsable JSON
     * leaves the check on. A missing key, a verifier error or a failed check each send the app
     * error and stop. PurchaseData.make then rejects purchases that are not complete.
     */
    private void processPurchaseData(String data, String signature) {
        boolean isRealPurchase = true;
        try {
            JSONObject jsonPurchaseInfo = new JSONObject(data);
            String productId = jsonPurchaseInfo.optString("productId");
            if (productId.startsWith("android.test.")) {
                isRealPurchase = false;
            }
        } catch (JSONException e) {}
        try {
            if (isRealPurchase) {
                Signature s = ensureSignature();
                // String.getBytes uses the platform default charset, which on Android is UTF-8.
                s.update(data.getBytes());
                if (!s.verify(Base64.decode(signature, Base64.DEFAULT))) {
                    throw new Exception();
                }
            }
        } catch (Exception e) {
            processPurchaseError(BILLING_RESPONSE_RESULT_APP_ERROR);
            return;
        }

        PurchaseData purchaseData = PurchaseData.make(data, signature, false);
        if (purchaseData == null) {
            processPurchaseError(BILLING_RESPONSE_RESULT_APP_ERROR);
            return;
        }

        UnityCallbackManager.getInstance().notifyUnityObject(UNITY_OBJECT, "_PPGoogleBilling_Callback_PurchaseProduct", purchaseData);
    }

    /**
     * ITEM_ALREADY_OWNED and every other non-OK code are forwarded unchanged as the error code.
     * With OK, each purchase is verified on its own, and each one that passes gets its own success
     * callback.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            processPurchaseError(responseCode);
        } else if (responseCode != BillingClient.BillingResponseCode.OK) {
            //error
            processPurchaseError(responseCode);
        } else {
            processPurchases(purchases);
        }
    }

    /**
     * Builds the verifier once and caches it. Reuse works because Signature.verify resets the
     * object to its post-initVerify state, ready for the next update. A null key throws here, and
     * a malformed key throws from decode or generatePublic; callers treat both as a failed check.
     */
    private Signature ensureSignature() throws Exception {
        if (mSignature == null) {
            if (GooglePlayLicensing.BASE64_PUBLIC_KEY == null) {
                throw new IllegalStateException("GooglePlayLicensing.BASE64_PUBLIC_KEY is not set");
            }
            Signature s = Signature.getInstance("SHA1withRSA");
            byte[] publicKeyBytes = Base64.decode(GooglePlayLicensing.BASE64_PUBLIC_KEY, Base64.DEFAULT);
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            s.initVerify(keyFactory.generatePublic(publicKeySpec));
            mSignature = s;
        }
        return mSignature;
    }

    /**
     * A null list produces a result with no data, where hasCallback tells Unity whether an id came
     * with it. Otherwise each purchase gets the same test-id and signature rule as
     * processPurchaseData. A failure here skips that purchase silently instead of sending an
     * error, and the purchases that pass are marked as recovered.
     */
    private void goRecoverPurchases(List<Purchase> purchases, String notificationId) {
        if (purchases == null) {
            if(notificationId == null || notificationId.length() == 0) {
                UnityCallbackManager.getInstance().notifyUnityObject(UNITY_OBJECT, "_PPGoogleBilling_Callback_RecoverPurchases", new RecoverPurchasesResult(false));
            } else {
                UnityCallbackManager.getInstance().notifyUnityObject(UNITY_OBJECT, "_PPGoogleBilling_Callback_RecoverPurchases", notificationId, new RecoverPurchasesResult(true));
            }
            return;
        }
        ArrayList<PurchaseData> datalist = new ArrayList<>(purchases.size());
        for (int i = 0; i < purchases.size(); i++) {
            final String data = purchases.get(i).getOriginalJson();
            final String signature = purchases.get(i).getSignature();

            boolean isRealPurchase = true;
            try {
                JSONObject jsonPurchaseInfo = new JSONObject(data);
                String productId = jsonPurchaseInfo.optString("productId");
                if (productId.startsWith("android.test.")) {
                    isRealPurchase = false;
                }
            } catch (JSONException e) {}

            if (isRealPurchase) {
                try {
                    Signature s = ensureSignature();
                    s.update(data.getBytes());

                    if (!s.verify(Base64.decode(signature, Base64.DEFAULT))) {
                        continue;
                    }

                } catch (Exception e) {
                    continue;
                }
            }

            PurchaseData p = PurchaseData.make(data, signature, true);
            if (p != null) {
                datalist.add(p);
            }
        }

        // All passing purchases go out together in one result, so three purchases with one bad
        // signature send an array of two.
        final RecoverPurchasesResult result = new RecoverPurchasesResult();
        result.hasContinuation = false; //so far never
        result.data = new PurchaseData[datalist.size()];
        datalist.toArray(result.data);

        // An empty id is treated the same as null and sent without an id.
        if(notificationId == null || notificationId.length() == 0) {
            UnityCallbackManager.getInstance().notifyUnityObject(UNITY_OBJECT, "_PPGoogleBilling_Callback_RecoverPurchases", result);
        } else {
            result.hasCallback = true;
            UnityCallbackManager.getInstance().notifyUnityObject(UNITY_OBJECT, "_PPGoogleBilling_Callback_RecoverPurchases", notificationId, result);
        }
    }

    /**
     * data and signature keep the store's raw strings unchanged. detail is a separately parsed
     * copy that carries isRecoveredPurchase only for recovered purchases, so the raw JSON never
     * contains that key.
     */
    private static class PurchaseData {

        static PurchaseData make(String data, String signature, boolean isRecovered) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                // A non-zero state returns null, and a missing purchaseState makes getInt throw,
                // which also returns null; either way no success callback is sent.
                if (jsonObject.getInt("purchaseState") != 0) {
                    // Purchase isn't complete
                    return null;
                }
                if(isRecovered) {
                    jsonObject.put("isRecoveredPurchase", true);
                }
            } catch (JSONException e) {
                return null;
            }

            PurchaseData result = new PurchaseData();
            result.data = data;
            result.signature = signature;
            result.detail = jsonObject;
            return result;
        }

        String data;
        String signature;
        Object detail;
    }

    private static class ProductResult {
        String productId;
        String title;
        String priceText;
        String priceCurrency;
        double priceValue;
    }

    /**
     * The no-arg constructor is used for filled results; the boolean one is used for the empty
     * result sent when the purchase list is null.
     */
    private static class RecoverPurchasesResult {
        RecoverPurchasesResult() {
        }

        RecoverPurchasesResult(boolean hasCallback) {
            this.hasCallback = hasCallback;
        }

        PurchaseData[] data;
        boolean hasCallback;
        boolean hasContinuation;
    }

    /**
     * Null until initialize runs, which is why every public method checks it for null and for
     * isReady before use.
     */
    private BillingClient billingClient;
    private Signature mSignature;
    private final AtomicBoolean mCanPurchase = new AtomicBoolean(false);
    /**
     * Set only inside tryRecoverPurchases, where a call that finds it true returns without
     * querying.
     */
    private final AtomicBoolean mIsRecovering = new AtomicBoolean(false);
}
