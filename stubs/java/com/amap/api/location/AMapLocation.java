// Stand-in for AMap's old AMapLocation (the served AMap location SDK no longer has this API): a platform
// Location with the error AMap reports beside it; a fix handed over by LocationManagerProxy carries code 0.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final LocException exception;

    public AMapLocation(Location location) {
        super(location);
        exception = new LocException(0);
    }

    public LocException getAMapException() {
        return exception;
    }

    public static class LocException {
        private final int errorCode;

        public LocException(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
