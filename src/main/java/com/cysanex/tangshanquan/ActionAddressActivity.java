/*
 * Shows one action's location on a Baidu map that fills the whole content view. If the intent
 * carries a "latLng" extra, a marker with the map_location icon is placed on that point and the
 * map is centred on it at zoom 12. Without the extra, the map shows with no marker and keeps its
 * default view.
 */
package com.cysanex.tangshanquan;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cysanex.base.BaseTitleActivity;

public class ActionAddressActivity extends BaseTitleActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapView = new MapView(this);
        mBaiduMap = mMapView.getMap();
        setContentView(mMapView);
        setCustomTitle();
        initData();
    }

    private void initData() {
        // ActionDetailsActivity puts a LatLng under this key; LatLng can travel as a parcelable
        // extra in the Baidu SDK.
        latLng = getIntent().getParcelableExtra("latLng");
        img_back.setVisibility(View.VISIBLE);
        txt_tab_title.setText(R.string.action_address);
        if (latLng != null) {
            addPoint(latLng.latitude, latLng.longitude);
        }
    }

    /**
     * Rebuilds the point from its parts, adds it as a marker overlay, then sets the map status so
     * that point becomes the centre.
     */
    private void addPoint(double lat, double lon) {
        LatLng point = new LatLng(lat, lon);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.map_location);
        OverlayOptions option = new MarkerOptions().position(point).icon(
                bitmap);
        mBaiduMap.addOverlay(option);
        // The zoom level is fixed at 12 whatever the point is.
        MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(12)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }
}
