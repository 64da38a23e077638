// Stand-in for AMap's old location listener (the served AMap location SDK no longer has this API): a platform
// LocationListener that also takes the AMapLocation fixes LocationManagerProxy hands over.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
