/*
 * Asks the AMap location service for a fix through the "lbs" provider while a small "定位中..."
 * dialog is shown. The constructor shows that dialog first and then starts the request, so the
 * dialog is visible while the device waits. A successful callback stores the coordinates and the
 * full AMapLocation, sets isSuccess, notifies the OnLocationChanged listener and dismisses the
 * dialog. stopLocation releases the proxy. The other listener methods are left empty.
 */
package com.bellara.cascade.service;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dorrerio.quickturn.listeners.OnLocationChanged;

/**
 * 高德地图的定位服务类
 */
public class LocationService implements AMapLocationListener {

    /**
     * Both stay 0.0 until a fix with error code 0 arrives, so callers should check isSuccess
     * before trusting them.
     */
    private double lat;
    private double lng;
    //用于定位的对象
    private LocationManagerProxy mLocationManagerProxy;

    //定位的详细信息
    private AMapLocation amapLocation = null;

    /**
     * Set to true only in the success branch of onLocationChanged and never reset, including by
     * stopLocation.
     */
    public boolean isSuccess = false;

    private Context context;

    private AlertDialog Location_tips;

    //地址监听回调
    private OnLocationChanged locationChangedListener;

    public LocationService(Context context, OnLocationChanged locationChangedListener) {

        this.context = context;
        this.locationChangedListener = locationChangedListener;
        // The dialog is dismissed only in the success branch of onLocationChanged; no other path
        // here closes it.
        Location_tips = new AlertDialog.Builder(context).setView(getTipsMessage()).show();
        initLocation();
    }

    private void initLocation() {
        // 初始化定位
        mLocationManagerProxy = LocationManagerProxy.getInstance(context);
        //其中如果间隔时间为-1，则定位只定一次
        mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
        mLocationManagerProxy.setGpsEnable(true);
    }

    public View getTipsMessage() {
        RelativeLayout rl = new RelativeLayout(context);
        TextView tv = new TextView(context);
        tv.setText("定位中...");
        tv.setTextColor(Color.BLACK);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(tv, lp);
        return rl;

    }

    /**
     * 纬度
     */

    public double getLat() {
        return lat;
    }

    /**
     * 经度
     */

    public double getLng() {
        return lng;
    }

    /**
     * 定位的所有的详细
     */
    public AMapLocation getAMapLocation() {
        return amapLocation;
    }

    /**
     * 停止定位
     */

    public void stopLocation() {
        // The null check lets stopLocation run more than once, and clearing the field afterwards
        // means a second call does nothing.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 marks success; a callback with any other code is ignored and leaves the
        // earlier values in place.
        if (amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0) {

            //获取位置信息
            lat = amapLocation.getLatitude();
            lng = amapLocation.getLongitude();
            Log.i("TAG", "定位成功");
            isSuccess = true;
            this.amapLocation = amapLocation;
            // The listener receives no arguments, so it reads the result back through getLat,
            // getLng or getAMapLocation.
            locationChangedListener.onLocationChanged();
            Location_tips.dismiss();

        }
    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
