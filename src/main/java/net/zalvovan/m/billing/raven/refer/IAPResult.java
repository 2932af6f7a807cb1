/*
 * Pairs a numeric result code with a message. IAPResponse lists the module's known codes: 0 for
 * success and negative values for failures.
 */
package net.zalvovan.m.billing.raven.refer;

/**
 * IAP 요청의 결과 (응답 코드와 메시지)
 */
public class IAPResult {

    public enum IAPResponse {
        RESPONSE_OK(0, "Success"),
        PURCHASE_CANCELD(-1005, "User cancelled"),
        INITIALIZE_FAIL(-1100, "Initialize failed"),
        PARAMETER_INVALIDATE(-1101, "Parameter is invalid"),
        EXCEPTION_OCCURE(-1102, "Exception occurred"),
        BILL_SERVER_ERROR(-1103, "Billing server error"),
        BILL_REGIST_ERROR(-1104, "Billing regist error"),
        BILL_VERIFY_ERROR(-1105, "Billing verify error");

        private final int response;
        private final String message;

        IAPResponse(int response, String message) {
            this.response = response;
            this.message = message;
        }

        public int getResponse() {
            return response;
        }

        public String getMessage() {
            return message;
        }

        /**
         * A linear lookup by code; a code not in the list, such as a server's -999, gives "Unknown
         * error".
         */
        public static String getMessage(int response) {
            for (IAPResponse value : values()) {
                if (value.response == response) {
                    return value.message;
                }
            }
            return "Unknown error";
        }
    }

    private int response;
    private String message;

    /**
     * Copies the enum's code and its default message.
     */
    public IAPResult(IAPResponse response) {
        this(response.getResponse(), response.getMessage());
    }

    /**
     * Any code can be stored, including server codes that are not in IAPResponse.
     */
    public IAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only code 0 counts as success; the message is not checked.
     */
    public boolean isSuccess() {
        return response == IAPResponse.RESPONSE_OK.getResponse();
    }

    @Override
    public String toString() {
        // Used in log lines such as SkuManager's failure message.
        return "IAPResult{Response=" + response + ", Message=" + message + "}";
    }
}
