/* Stand-in for the ironSource mediation SDK (com.ironsource): only the members this project calls, under the obfuscated names the project uses. Not the real SDK. */
package com.ironsource.mediationsdk.a;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** The result of validating an adapter config: valid until an error is added. */
public class c {
    private IronSourceError error;

    public void a(IronSourceError error) {
        this.error = error;
    }
}
