/*
 * Collects the billing fields of a transaction into a string-keyed map: the user id, product id,
 * client id and ticket from the store, the stamp data, the state value and the error details. A
 * null transaction is only logged, and the method returns early.
 */
package com.callalin.platform.store.internal;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.Transaction;

import java.util.HashMap;
import java.util.Map;

public class LogSender {
    private static final String TAG = LogSender.class.getName();

    public static void sendBillingLog(final Transaction transaction) {
        if (transaction == null) {
            Logger.d(TAG, "In sendBillingLog, transaction is null");
            return;
        }

        // Defaults used when the transaction carries no error: code 0 and an empty message.
        int errCode = 0;
        String errMessage = "";

        Error error = transaction.getError();

        if (error != null) {
            errCode = error.getCode();
            errMessage = error.getMessage();
        }

        // Any exception raised while reading the fields is caught and printed, so the method never
        // throws. For example, a null state makes getValue throw.
        try {
            Map<String, Object> billingLogMap = new HashMap<String, Object>();
            billingLogMap.put("npsn", transaction.getUserId());
            billingLogMap.put("client_id", NexonStore.getClientId());
            billingLogMap.put("ticket_id", NexonStore.getTicket());
            billingLogMap.put("stamp_id", transaction.getStampId());
            billingLogMap.put("p_id", transaction.getProductId());
            billingLogMap.put("state", transaction.getState().getValue());
            billingLogMap.put("stamp_token", transaction.getStampToken());
            billingLogMap.put("error_code", errCode);
            billingLogMap.put("error_message", errMessage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
