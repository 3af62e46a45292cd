package com.jalnorix.tech.googleplay;

import com.android.vending.billing.IInAppBillingService;

/**
 * Abstract class for running a task against an <code>IInAppBillingService</code>
 *
 * @param <Result> data type returned by the task.
 */
public abstract class BillingTask<Result> {

    /**
     * Method to run the task.
     *
     * @param billingService service to use to run the task.
     * @return data returned by the task.
     */
    protected abstract Result process(IInAppBillingService billingService);

    /**
     * Hook method: Callback for when the task finished.
     * <p/>
     * Default implementation does nothing
     *
     * @param billingService service used to run the task.
     * @param result         data returned by the task.
     */
    protected void finish(IInAppBillingService billingService, Result result) {
    }

}
