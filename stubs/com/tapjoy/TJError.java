/* Stand-in for the Tapjoy SDK (com.tapjoy): only the members this project calls. Not the real SDK. */
package com.tapjoy;

public class TJError {
}
