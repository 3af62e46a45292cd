/*
 * Defines a service connection that also exposes the bound in-app billing service.
 */
package com.jalnorix.tech.googleplay;

import android.content.ServiceConnection;

import com.android.vending.billing.IInAppBillingService;

interface BillingServiceConnection extends ServiceConnection {

    public IInAppBillingService getService();

}
