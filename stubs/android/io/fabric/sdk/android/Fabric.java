// Stand-in for Fabric (crash reporting kit loader, not available here): with() only accepts the kits.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
