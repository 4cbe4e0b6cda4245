/* Stand-in for the ironSource mediation SDK (com.ironsource): only the members this project calls, under the obfuscated names the project uses. Not the real SDK. */
package com.ironsource.mediationsdk.a;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** What validating an adapter config reports its errors to, one a() each. */
public class c {
    public void a(IronSourceError error) {
    }
}
