/* Stand-in for the Facebook SDK's Graph request method (com.facebook.HttpMethod). Not the real SDK. */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
