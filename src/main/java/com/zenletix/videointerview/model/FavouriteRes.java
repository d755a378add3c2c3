package com.zenletix.videointerview.model;

/**
 * Reply to updateFavouriteJobs. Only the status is read.
 */
public class FavouriteRes extends GenericRes {
}
