/*
 * Declares a class with no fields and no behavior beyond a no-argument constructor.
 */
package in.mellavo.common.inMobi;

public class InMobiAdapterConfiguration {

    public InMobiAdapterConfiguration() {

    }

}
