package com.zenletix.videointerview.model;

/**
 * Reply of connectAccount. The server echoes the request, and the app reads addAccountType and
 * action from the echoed body to know whether an account was added or removed. That body is the
 * ConnectAccountReq the app sent.
 */
public class ConnectAccountRes {
    private Status status;
    private Request request;

    public Status getStatus() {
        return status;
    }

    public Request getRequest() {
        return request;
    }

    public class Request {
        private ConnectAccountReq body;

        public ConnectAccountReq getBody() {
            return body;
        }
    }
}
