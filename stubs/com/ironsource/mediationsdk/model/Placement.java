/* Stand-in for the ironSource mediation SDK (com.ironsource): only the members this project calls. Not the real SDK. */
package com.ironsource.mediationsdk.model;

public class Placement {
}
