/* Stand-in for the ironSource mediation SDK (com.ironsource): only the members this project calls. Not the real SDK. */
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig configObj = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return configObj;
    }

    public void setClientSideCallbacks(boolean status) {
    }
}
