// Stand-in for Google Play services' Status: the result type of a sign-out.
package com.google.android.gms.common.api;

public class Status {
}
