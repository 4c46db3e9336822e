/*
 * Holds the SDK error codes as an enum, each pairing a numeric value with a fixed message, plus a
 * mapper from in-app billing response codes to these members. Codes are grouped by range: 1000xx
 * for common and setup errors, 1001xx to 1004xx for billing and vendor errors, 10042x for the
 * local inventory, and 24xxx and 29xxx for server errors. Callers pass either a member or its
 * value and message to Error.createError.
 */
package com.callalin.platform.store.billing;

public class Constants {

    /**
     * <p>
     * Contains information about NexonStore SDK error code;
     * </p>
     */
    public enum ErrorCode {
        // Common
        UnknownError(100010, "unknown error occurred"),
        NetworkError(100011, "network error occurred"),
        InternalParseError(100012, "internal parsing error"),
        ParameterInvalidError(100013, "parameter is invalid"),
        ServerResponseInvalidError(100014, "server response data is invalid"),

        // Initialize(setup)
        StoreInitializeFailError(100050, "store can't initialize"),
        StoreUserSettingError(100051, "user key is not set in nexon store"),

        // Billing
        BillingInvalidTransactionStateError(100100, "the billing transaction state is not valid"),
        BillingParameterInvalidError(100101, "the billing parameter is invalid"),
        /**
         * Produced by convertIABCodeToErrorCode for response code 1.
         */
        BillingVendorPurchaseUserCancel(100200, "user canceled in store"),
        /**
         * Produced for response code 7.
         */
        BillingItemNotVendorConsumedError(100201, "item not consumed at vendor yet"),

        // Vendor
        BillingVendorError(100300, "error in store"),
        BillingVendorServiceUnavailableError(100301, "service unavailable in store"),
        BillingVendorUnavailableError(100302, "unavailable in store"),
        BillingVendorItemUnavailableError(100303, "item unavailable in store"),
        BillingVendorDeveloperError(100304, "developer error in store"),
        BillingVendorItemNotOwned(100305, "item not owned in store account"),
        BillingVendorAccountInvalidError(100306, "google account is invalid. relogin google account"),
        BillingIabNotInitializedError(100310, "IAB not initialized"),
        BillingIabInProgressError(100311, "another IAB operation in progress"),

        /**
         * None of the 1004xx codes is produced by convertIABCodeToErrorCode; they are created
         * elsewhere.
         */
        BillingVendorErrorUnknown(100400, "an unknown or unexpected error occurred"),
        BillingVendorErrorClientInvalid(100401, "the client is not allowed to perform the attempted action"),
        BillingVendorErrorPaymentInvalid(100402, "one of the payment parameters was not recognized by the Apple App Store"),
        BillingVendorErrorPaymentNotAllowed(100403, "the user is not allowed to authorize payments"),
        BillingVendorErrorProductNotAvailable(100404, "the requested product is not available in the store"),
        BillingVendorErrorInvalidTransactionState(100405, "the vendor transaction state is not valid"),
        BillingVendorNotFoundVendorTransaction(100406, "payment at vendor, could not find payment result"),
        BillingVendorTransactionFinishFailed(100407, "failed to finish vendor transaction"),
        BillingVendorFailedRefreshReceipt(100408, "failed to refresh receipt in app"),
        BillingVendorFailedValidateProductError(100409, "failed to validate product"),

        // Database
        BillingLocalInventorySaveFailed(100420, "failed to save transaction in local inventory"),
        BillingLocalInventoryFetchFailed(100421, "failed to fetch transaction in local inventory"),
        BillingLocalInventoryNotFoundTransaction(100422, "the transaction does not exist in local inventory"),
        BillingLocalInventoryDeleteFailed(100423, "failed to delete transaction in local inventory"),

        // Server
        NeedToRestoreError(24001, "need to restore. call the restore API"),
        AlreadyConsumedReceipt(24702, "already consumed receipt"),
        PurchaseCanceled(24703, "purchase canceled in receipt"),
        ExceedLimitPurchase(24705, "exceed limit of purchase"),
        NotFoundStampId(24706, "can not find stamp id"),
        NotFoundLimitCondition(24708, "can not find purchase condition"),
        InvalidTransactionFlow(29013, "transaction flow is invalid");

        private final int value;
        private final String message;

        /**
         * The code argument is stored as value and returned by getValue; neither argument is
         * checked.
         */
        ErrorCode(int code, String message) {
            this.value = code;
            this.message = message;
        }

        public int getValue() {
            return this.value;
        }

        public String getMessage() { return this.message; }

        // Maps an in-app billing response code to the SDK error code.
        public static ErrorCode convertIABCodeToErrorCode(int iabResponseCode) {
            // Cases 2 to 5 map in order onto 100301 to 100304, and 7 and 8 onto 100201 and 100305.
            // Example: 1 yields BillingVendorPurchaseUserCancel (100200), while 0, a negative
            // value or 9 falls to default and yields BillingVendorError (100300), the same as 6.
            // The result is never null.
            ErrorCode errorCode;
            switch (iabResponseCode) {
                case 1:
                    errorCode = BillingVendorPurchaseUserCancel;
                    break;
                case 2:
                    errorCode = BillingVendorServiceUnavailableError;
                    break;
                case 3:
                    errorCode = BillingVendorUnavailableError;
                    break;
                case 4:
                    errorCode = BillingVendorItemUnavailableError;
                    break;
                case 5:
                    errorCode = BillingVendorDeveloperError;
                    break;
                case 6:
                    errorCode = BillingVendorError;
                    break;
                case 7:
                    errorCode = BillingItemNotVendorConsumedError;
                    break;
                case 8:
                    errorCode = BillingVendorItemNotOwned;
                    break;
                default:
                    errorCode = BillingVendorError;
                    break;
            }
            return errorCode;
        }
    }
}
