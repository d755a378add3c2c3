package com.zenletix.videointerview.model;

/**
 * Reply that carries only a Status. SaveInterviewRes and FavouriteRes are the same reply under
 * the names their callers use.
 */
public class GenericRes {

    private Status status;

    public Status getStatus() {
        return status;
    }
}
