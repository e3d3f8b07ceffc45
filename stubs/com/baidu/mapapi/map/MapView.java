// 百度地图 SDK 的替身（stand-in for Baidu map SDK com.baidu.mapapi.map.MapView），不是真正的 SDK。
// 一个普通 View：灰底，中心是地图状态的中心点，每个标注画成一个红点。
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean scaleControl = true;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showScaleControl(boolean show) {
		scaleControl = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
		MapStatus status = map.getMapStatus();
		if (status.target == null) {
			return;
		}
		// 每度对应的像素：缩放级别每加 1 放大一倍
		double scale = 256 * Math.pow(2, status.zoom) / 360.0;
		paint.setColor(Color.RED);
		// Every marker is drawn as the same red circle whatever its icon, and other overlay kinds
		// are not drawn.
		for (OverlayOptions o : map.getOverlays()) {
			if (o instanceof MarkerOptions && ((MarkerOptions) o).getPosition() != null) {
				LatLng p = ((MarkerOptions) o).getPosition();
				// Degrees map linearly to pixels around the centre, not through the Mercator
				// projection Baidu's map uses.
				float x = (float) (getWidth() / 2 + (p.longitude - status.target.longitude) * scale);
				float y = (float) (getHeight() / 2 - (p.latitude - status.target.latitude) * scale);
				canvas.drawCircle(x, y, 12, paint);
			}
		}
		if (scaleControl) {
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(20, getHeight() - 20, 120, getHeight() - 20, paint);
		}
	}
}
