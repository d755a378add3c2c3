/*
 * Carries the payment page address from getPaymentURL inside the inner Response. Status reports
 * the result.
 */
package com.zenletix.videointerview.model;

/**
 * Reply of getPaymentURL.
 */
public class PaymentUrlRes {
    private Status status;
    private Response response;

    public Status getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    public class Response {
        private String paymentURL;

        public String getPaymentURL() {
            return paymentURL;
        }
    }
}
