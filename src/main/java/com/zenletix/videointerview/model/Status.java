package com.zenletix.videointerview.model;

import java.io.Serializable;

/**
 * Result part of every server reply: {"resCode":10001,"resMessage":"SUCCESS"}. The codes are
 * listed in EPConstants and in the backend. resCode reads 0 when the reply had no status code.
 */
public class Status implements Serializable {

    private static final long serialVersionUID = 1L;

    private int resCode;
    private String resMessage;

    public int getResCode() {
        return resCode;
    }

    public String getResMessage() {
        return resMessage;
    }
}
