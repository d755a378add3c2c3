// Stand-in for the Facebook SDK's GraphResponse (handed to Graph callbacks; the app reads nothing from it).
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
