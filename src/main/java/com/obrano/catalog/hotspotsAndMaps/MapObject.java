/*
 * Represents a rectangular zone of a catalog page, drawn as a stroked outline that can be animated
 * as a moving dashed line. PageHandler fills its attributes, child text, references and nested
 * zones from XML. setMapStyle takes the line color from a Map resource that MapsManager looks up
 * by the first reference's type, or by "default"; it should run before drawing, or the outline
 * stays blue. onDraw scales the rectangle by the parent Page's current scale factor and, when
 * animated, schedules itself again.
 */
package com.obrano.catalog.hotspotsAndMaps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.managers.MapsManager;
import com.obrano.catalog.objects.Map;
import com.obrano.catalog.objects.Page;
import com.obrano.utils.LogUtils;

import java.util.List;
import java.util.Vector;

public class MapObject extends AbstractContainer {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Set from the zone start tag's rec and id attributes, apart from mapId and rec, which come
	 * from child element text.
	 */
	private String LibId = "";
	private String LibRec = "";

	private String mapId;
	private String rec;
	private int mapXPos;
	private int mapYPos;
	private int mapHeight;
	private int mapWidth;
	private List<RefObject> listRefMap;
	/**
	 * Child zones; PageHandler also copies them into the page's map list right after this zone.
	 */
	private List<MapObject> listZoneMap;

	Path mPath;
	float mPhase = 0;
	int mColor = Color.BLUE; // default color for map
	boolean animMaps = false;
	/**
	 * Cached once resolved; setMapStyle never looks it up again while it is non-null.
	 */
	Map map;
	Paint mPaint;
	/**
	 * Display density, used so the stroke is 1.5 dp, which is 3 px at density 2.0.
	 */
	float deviceScale;
	Context context;

	public MapObject(Context context) {
		super(context);

		rec = "";
		mapId = "";
		mapXPos = 0;
		mapYPos = 0;
		mapHeight = 0;
		mapWidth = 0;
		listRefMap = new Vector<RefObject>();
		listZoneMap = new Vector<MapObject>();

		mPhase = 0;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		deviceScale = context.getResources().getDisplayMetrics().density;
		this.context = context;
	}

	// GETTERS AND SETTERS
	public String getLibId() {
		return LibId;
	}

	public void setLibId(String libId) {
		LibId = libId;
	}

	public String getLibRec() {
		return LibRec;
	}

	public void setLibRec(String libRec) {
		LibRec = libRec;
	}

	public String getMapId() {
		return mapId;
	}

	public void setMapId(String id) {
		this.mapId = id;
	}

	public String getRec() {
		return rec;
	}

	public void setRec(String rec) {
		this.rec = rec;
	}

	public int getMapXPos() {
		return mapXPos;
	}

	public void setMapXPos(int xPos) {
		this.mapXPos = xPos;
	}

	public int getMapYPos() {
		return mapYPos;
	}

	public void setMapYPos(int yPos) {
		this.mapYPos = yPos;
	}

	public int getMapHeight() {
		return mapHeight;
	}

	public void setMapHeight(int height) {
		this.mapHeight = height;
	}

	public int getMapWidth() {
		return mapWidth;
	}

	public void setMapWidth(int width) {
		this.mapWidth = width;
	}

	public List<RefObject> getListRefMap() {
		return listRefMap;
	}

	public void setListRefMap(List<RefObject> listRefMap) {
		this.listRefMap = listRefMap;
	}

	public void addToListRefMap(RefObject obj) {
		this.listRefMap.add(obj);
	}

	public void setMapStyle(boolean animationMaps) {

		this.animMaps = animationMaps;

		// Si aucune map n'est chargée, on la cherche via le type de la première ref
		if (map == null) {
			if (listRefMap.size() > 0)
				map = MapsManager.getInstance().getResource(
						listRefMap.get(0).getType());

			// sinon chargement de default
			if (map == null) {
				map = MapsManager.getInstance().getResource("default");
			}
		}

		if (map != null) {
			try {
				// An unparsable color string makes parseColor throw; the catch keeps the previous
				// mColor, which is blue on first use.
				mColor = Color.parseColor(map.getLinecolor());
				LogUtils.LOGD(TAG, "map color " + mColor);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public List<MapObject> getListZoneMap() {
		return listZoneMap;
	}

	public void setListZoneMap(List<MapObject> listZoneMap) {
		this.listZoneMap = listZoneMap;
	}

	public void addToListZoneMap(MapObject obj) {
		this.listZoneMap.add(obj);
	}

	@Override
	public String getType() {
		return "MAP";
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// The cast requires a Page parent. A 200x100 object at scale 1.5 gives a 300x150 path,
		// with each side truncated to int.
		Float scale = ((Page) getParentObject()).getCurrentScaleFactor();

		mPath = new Path();
		mPath.addRect(0, 0, (int) (this.getObjectWidth() * scale), (int) (this.getObjectHeight() * scale), Path.Direction.CCW);
		
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1.5f*deviceScale);

		PathEffect mEffect = null;
		
		if(animMaps) {
			
			//Maps line
			mEffect = new DashPathEffect(new float[] { 12, 6, 6,0 }, mPhase);
		}
				
		mPhase += 1*(1);

		// dashed line only for animated maps that have a ref
		if (!animMaps
				|| (animMaps && listRefMap.size() < 1)) {
			mPaint.setPathEffect(null);
		} else {
			mPaint.setPathEffect(mEffect);
		}

		mPaint.setColor(mColor);

		canvas.drawPath(mPath, mPaint);
		// invalidate requests another onDraw, which advances mPhase again, so the motion continues
		// until animMaps is false.
		if(animMaps) invalidate();
	}
}
