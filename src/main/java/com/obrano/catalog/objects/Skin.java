/*
 * Builds one skin view from a SkinInfo description and attaches its nested skins. load() reads the
 * "w|h" size and the "x|y" position, then adds either a colored text label or a drawable image
 * looked up by file name. initChildren() runs load() first and then attaches each child skin that
 * SkinManager returns for the child's id.
 */
package com.obrano.catalog.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.obrano.catalog.abstracts.AbstractSkin;
import com.obrano.catalog.managers.SkinManager;

public class Skin extends AbstractSkin{
	public SkinInfo skinInfo;
	Context context;
	public Skin(Context context){
		super(context);
		this.context = context;
	}
	
	public void load(){
		String newWidth = skinInfo.getSize().split("\\|")[0];
		String newHeight =  skinInfo.getSize().split("\\|")[1];
		
		if(newWidth != null && newHeight!=null){
			setObjectSize(newWidth,newHeight);
		}
	
		String xPos=skinInfo.getPos().split("\\|")[0];
		String yPos=skinInfo.getPos().split("\\|")[1];
	
		if(xPos != null && yPos != null){
			setXPos(xPos);
			setYPos(yPos);
		}	
		
		if(skinInfo.getSrc() != null ){
			// A source containing "|" describes a label as "text|backgroundHex|textHex"; both
			// colors get a "#" prefix before parsing.
			if(skinInfo.getSrc().contains("|")){
				String[] infos = skinInfo.getSrc().split("\\|");
				TextView i = new TextView( context);
				i.setTag(skinInfo.getSkinId());
				i.setText(infos[0]);
				i.setTextColor(Color.parseColor("#"+infos[2]));
				i.setBackgroundColor(Color.parseColor("#"+infos[1]));
				i.setGravity(Gravity.CENTER);
				addView(i);
			}
			else{
				ImageView i = new ImageView(context);
				i.setTag(skinInfo.getSkinId());
				
				// Nine-patch files are set as the background so they stretch to the view. Other
				// images are set as content. In both cases the resource name is the text before
				// the first dot.
				if(skinInfo.getSrc().contains(".9.png")){
					i.setBackgroundResource(context.getResources().getIdentifier(skinInfo.getSrc().split("\\.")[0],"drawable", context.getPackageName()));
				}
				else{
					i.setImageResource(context.getResources().getIdentifier(skinInfo.getSrc().split("\\.")[0],"drawable", context.getPackageName()));
				}
				i.layout(0, 0, (int)getObjectWidth(),  (int)getObjectHeight());
				// An unrecognized or null scale type leaves the ImageView's default scale type.
				if("fitXY".equals(this.skinInfo.getScaleType())){
					i.setScaleType(ScaleType.FIT_XY);
				}
				else if("centerInside".equals(this.skinInfo.getScaleType())){
					i.setScaleType(ScaleType.CENTER_INSIDE);
				}
				else if("alignRight".equals(this.skinInfo.getScaleType())){
					i.setScaleType(ScaleType.FIT_END);
				}
				else if("alignLeft".equals(this.skinInfo.getScaleType())){
					i.setScaleType(ScaleType.FIT_START);
				}
				else if("centerCrop".equals(this.skinInfo.getScaleType())){
					i.setScaleType(ScaleType.CENTER_CROP);
				}
				addView(i);
			}
			// The container background is applied only when a source is set, because this check is
			// inside the source branch.
			if(skinInfo.getBackground() != null){
				this.setBackgroundResource(context.getResources().getIdentifier(skinInfo.getBackground().split("\\.")[0],"drawable", context.getPackageName()));
			}
		}
	}
	
	@Override
	public void initChildren() {
		load();
		// Each child is fetched from SkinManager by id, added as a child view and recorded in
		// items.
		for(SkinInfo childrenElem : skinInfo.getChildren()){
			addChild(SkinManager.getInstance().getSkinById(childrenElem.getSkinId()));
			items.add(SkinManager.getInstance().getSkinById(childrenElem.getSkinId()));
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public String getType(){
		return "SKIN";
	}
	
}
