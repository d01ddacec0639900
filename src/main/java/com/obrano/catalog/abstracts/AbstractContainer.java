package com.obrano.catalog.abstracts;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.actions.ActionManager;
import com.obrano.catalog.hotspotsAndMaps.HotspotObject;
import com.obrano.catalog.hotspotsAndMaps.MapObject;
import com.obrano.catalog.interfaces.IBasicContainer;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.managers.SkinManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.DiaporamaPager;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.Page0;
import com.obrano.catalog.objects.SearchScroll;
import com.obrano.catalog.objects.SearchView;
import com.obrano.catalog.objects.Skin;
import com.obrano.catalog.objects.SummaryRow;
import com.obrano.catalog.objects.SummaryScroll;
import com.obrano.catalog.objects.Txt;
import com.obrano.catalog.toolPack.AbstractEnforcer;
import com.obrano.utils.BadgeRelativeLayoutKta;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 
 * Base container for catalog objects: holds the size, position, skin, actions and triggers
 * of an item and of its children
 *
 */
public abstract class AbstractContainer extends ViewGroup {

	/*the logcat TAG*/
	private static final String TAG = "AbstractContainer";
	
	/*the X position of the skin object*/
	protected String objXPos;
	
	/*the Y position of the skin object*/
	protected String objYPos;
	
	/*the width of the skin object*/
	protected String objWidth;
	
	/*the height of the skin object*/
	protected String objHeight;
	
	/*the internal id of the object*/
	protected String id_2;
	
	/*the skin id of the object*/
	protected String skinId;
	
	/*the skin added to this container by activateSkin*/
	protected Skin containerSkin;
	
	/*The extra object that comes with the skin*/
	protected Object extraSkinObject;
	
	/*The list of the child items of this container*/
    public final List<AbstractContainer> items;    
    
	protected AbstractContainer parentObject;
	
	protected float parentWidth;
	protected float parentHeight;
	
	private String action;
	private boolean actionIsSet;	
	
	//display density scale
	public float scale;
	boolean multiplyByScale;
	
	//for triggers management
	public List<AbstractTrigger> triggers;
	
	//the state of the object
	String state;
	
	
	/**
	 * AbstractContainer
	 * constructor of the class AbstractContainer
	 * @param context the App Context
	 */
	public AbstractContainer(Context context){
		super(context);
		
		// ViewGroup skips onDraw by default; this lets subclasses draw.
		this.setWillNotDraw(false);
		
		action=null;
		actionIsSet=false;
		
		//lists initialization
		items = new Vector<AbstractContainer>(0);
		triggers = new Vector<AbstractTrigger>(0);
				
		//scale for the android resolution
		scale = context.getResources().getDisplayMetrics().density;
		// The instanceof test sees the runtime subclass even though it runs in this constructor.
		// The listed types use their numbers as raw pixels; all others multiply pixel values and
		// offsets by the display density.
		multiplyByScale = false;
		//All the following lists won't have the scaling. 
		if(this instanceof MapObject || this instanceof HotspotObject || this instanceof Page 
				|| this instanceof SummaryRow || this instanceof SearchScroll || this instanceof DiaporamaPager
				|| this instanceof Page0 || this instanceof SummaryScroll  || this instanceof DiaporamaPage 
				|| this instanceof SearchView)
		{}
		else{multiplyByScale = true;}
	}

	
	
	/**
	 * addChild
	 * add an elements in the list of open rendering engine childs.
	 * (@used by all the class that add a child!)
	 * @param item the content to add into the underlying list 
	 */
	public void addChild(AbstractContainer item){
		
		// The child's state must be set before it is added for "hidden" to take effect. Its parent
		// size comes from this object's current size, so this object's width and height strings
		// must already be set. A "max" size here also triggers arrangeHolders on this object's
		// parent.
		if("hidden".equals(item.getState()))
		{item.setVisibility(View.INVISIBLE);}
		
		//add the parent object
		item.setParentObject(this);
		//add the parent scaling
		item.setParentSize(getObjectWidth(), getObjectHeight());
		//add the item to the list
		items.add(item);
		this.addView(item);
	}
	
	/**
	 * addChildWithParentDim
	 * add an elements in the list of open rendering engine childs. In this case, the parent dimensions are given
	 * @param item the content to add into the underlying list 
	 * @param width the parent width
	 * @param height the parent height
	 */
	public void addChildWithParentDim(AbstractContainer item, float width, float height){
		//add the parent object
		item.setParentObject(this);
		//add the parent scaling
		item.setParentSize(width, height);
		//add the item to the list
		items.add(item);
		// Unlike addChild, this does not apply the "hidden" state; the given size becomes the
		// child's parent size as is.
		this.addView(item);
	}
	
	/**
	 * setActionString
	 * String that explicit the different action that can be done on the object.
	 * @param action "action" description, that will be analysed in the ActionManager.class.
	 */
	public void setActionString(String action)
	{
		// Only the first non-null action is resolved, and it is resolved at once; later calls do
		// nothing. This flag is separate from the action stored by
		// setActionStringWithoutResolveAction.
		if(action!=null && actionIsSet==false){ //if empty action or action already set, we won't get there!
			this.actionIsSet=true;
			ActionManager.getInstance().resolveAction(this, action);
		}
	}
	
	/**
	 * setActionStringWithoutResolveAction
	 * String that explicit the different action that can be done on the object.
	 * The action is only stored here and resolved later by resolveAction()
	 * @param action "action" description, that will be analysed in the ActionManager.class.
	 */
	public void setActionStringWithoutResolveAction(String action)
	{	
		// Stored only; a later call replaces it, and resolveAction() resolves it when the tree is
		// walked.
		this.action=action;
	}
	
	
	/**
	 * resolveAction
	 * solve the different action applied on this object and his childs
	 */
	public void resolveAction(){
		
		
		// The Txt text view is created before the action is resolved and before the children are
		// visited.
		if(this instanceof Txt){
			((Txt)this).createTextView();
		}
		
		if(action!=null){
		   ActionManager.getInstance().resolveAction(this, action);
		}
		
		// Children are visited depth first. The Vector iterator is fail-fast: if the list changes
		// during the walk, the remaining children are skipped and only the stack trace is printed.
		try{
			//resolve the childrens...
			Iterator<AbstractContainer> it=items.iterator();
			while(it.hasNext()){
				AbstractContainer item=it.next();
				item.resolveAction();
			}
		}
		catch(ConcurrentModificationException e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * setTriggger
	 * @param triggerObj the trigger to apply on this element
	 */
	public void setTrigger(AbstractTrigger triggerObj){
		this.triggers.add(triggerObj);
	}
	
	
	/**
	 * setNewTrigger
	 * @param newTriggers the list(ArrayList<AbtractTriggers>) of new triggers to add to the
	 * triggers of this element
	 */
	public void setNewTriggers(ArrayList<AbstractTrigger> newTriggers){
		// The constructor always sets the list, so this applies only after the public field was
		// set to null. newTriggers must not be null.
		if(triggers==null){
			triggers = new ArrayList<AbstractTrigger>();
		}
		Iterator<AbstractTrigger> it = newTriggers.iterator();
		while(it.hasNext()){
			AbstractTrigger trig = it.next();
			this.triggers.add(trig);
		}
	}
	
	
	/**
	 * disableTriggers
	 * disable triggers
	 */
	public void disableTriggers(){
		if(this.triggers!=null && this.triggers.size()>0)
		{
		   Iterator<AbstractTrigger> it = this.triggers.iterator();
		   while(it.hasNext()){
			   AbstractTrigger abstractTrigger = it.next();
			   abstractTrigger.deactivate();
		   }
		}	
	}
	
	/**
	 * enableTriggers
	 * enable triggers
	 */
	public void enableTriggers(){
		if(this.triggers!=null && this.triggers.size()>0)
		{
		   Iterator<AbstractTrigger> it = this.triggers.iterator();
		   while(it.hasNext()){
			   AbstractTrigger abstractTrigger = it.next();
			   abstractTrigger.activate();
		   }
		}
	}
	
	/**
	 * getInternalId
	 * @return the internal Id of this object
	 */
	public final String getInternalId(){
		return this.id_2;
	}
	
	/**
	 * setInternalId
	 * set the internal Id to the object and register it into the ScopingManager
	 * @param newId the new id
	 */
	public final void setInternalId(String newId){
		// The id is set once; later calls are ignored and do not register again. It is assigned
		// before registering, so the manager sees it.
		if(this.id_2==null){
			this.id_2=newId;
			ScopingManager.getInstance().registerObject(this);
		}
	}
	
	/**
	 * setSkinId
	 * set the id and the extra skin object to the object
	 * @param newSkinID the new id
	 * @param extraObject the extra object
	 */
	public void setSkinId(String newSkinID, Object extraObject){	
		// Null arguments keep the previous values, so neither value can be cleared here.
		if (newSkinID!=null) {
			this.skinId=newSkinID;
		}
		if (extraObject!=null) {
			this.extraSkinObject=extraObject;
		}
	}
	
	/**
	 * activateSkin
	 * we get the skin from the skinManager and add the content if it's necessary. We also
	 * store the id of some objects that needs to stay in the object like 
	 * catalog_basket, catalog_favorites
	 */
	public final void activateSkin(){
		
		// In the first three branches, getContext() must be an Activity for the casts to succeed.
		if("catalog_basket".equals(skinId)){
			final BadgeRelativeLayoutKta badgeRelativeLayout = new BadgeRelativeLayoutKta(getContext());
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			badgeRelativeLayout.setLayoutParams(params2);
			BadgeRelativeLayoutKta badgeRelativeLayout2 = (BadgeRelativeLayoutKta) ((Activity)getContext()).getLayoutInflater().inflate(R.layout.ic_menu_badge_kta, this, false);
			this.addView(badgeRelativeLayout2);
			
			// The stored id is null unless setInternalId ran before activateSkin.
			CatalogFragment.basketId=this.getInternalId();
		}				
		else if("catalog_favorites".equals(skinId)){
			final BadgeRelativeLayoutKta badgeRelativeLayout = new BadgeRelativeLayoutKta(getContext());
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			badgeRelativeLayout.setLayoutParams(params2);
			BadgeRelativeLayoutKta badgeRelativeLayout2 = (BadgeRelativeLayoutKta) ((Activity)getContext()).getLayoutInflater().inflate(R.layout.ic_menu_favorites_badge_kta, this, false);
			this.addView(badgeRelativeLayout2);
			
			CatalogFragment.favoritesId=this.getInternalId();
		}				
		else if("catalog_logo".equals(skinId)) {
			RelativeLayout relativeLayout = new RelativeLayout(getContext());
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			relativeLayout.setLayoutParams(params2);
			RelativeLayout relativeLayout2 = (RelativeLayout) ((Activity)getContext()).getLayoutInflater().inflate(R.layout.catalog_logo, this, false);
			this.addView(relativeLayout2);
		}
		else if(skinId!=null){
			// Added through addChild, so the skin gets this object as parent and takes this
			// object's size, which must be set by now. arrangeHolders leaves Skin children out.
			containerSkin=SkinManager.getInstance().getSkinById(skinId);
			this.addChild(containerSkin);
		}
		
	}	
	
	/**
	 * addDisplayObject
	 * Empty method (here to keep compatibility with the skins)
	 * @param child the object being added
	 */
	public final void addDisplayObject(IBasicContainer child){
	}
	
	/**
	 * removeDisplayObject
	 * Empty method (here to keep compatibility with the skins)
	 * @param child the object being deleted
	 */
	public final void removeDisplayObject(IBasicContainer child){
	}
	
	
	/**
	 * initSkin(abstract)
	 */
	protected void initSkin(){
		// The base version only calls AbstractEnforcer with the method name. Subclasses override
		// it, and the string must match the method name.
		AbstractEnforcer.getInstance().enforceMethod("initSkin", this);
	}
	
	/**
	 * createSkin(abstract)
	 */
	protected void createSkin(){
		AbstractEnforcer.getInstance().enforceMethod("createSkin", this);
	}
	
	/**
	 * resizeContent
	 * update the content of the object before it is resized
	 */
	public void resizeContent() {		
	}
	
	/**
	 * getDataParserType(abstract)
	 */
	public void getDataParserType() {
		AbstractEnforcer.getInstance().enforceMethod("getDataParserType", this);
	}
	
	/**
	 * refreshObject(abstract)
	 */
	public void refreshObject(){
		AbstractEnforcer.getInstance().enforceMethod("refreshObject", this);
	}
	
	
	/**
	 * getObjectWidth
	 * @return the object width
	 * @attention : it depends of the parent width.
	 */
	public final float getObjectWidth(){
		// Despite its name, this variable holds the width. A bare "max" needs a parent: the
		// parent's arrangeHolders rewrites this value to "max|N%" before it is parsed.
		float height=0;
		
		/*remember that 'max'|'int'% means: the tile will be enlarged to 'int'% of remaining area filled with homogeneous tile*/
		if("max".equals(objWidth)){getParentObject().arrangeHolders();}
		
		
		if(objWidth.contains("%")){//normal case
				float orientationOffset = 0;
				//3 sub-cases: with '-' or '+' or both '-' and '+'!
				String objWidthTemp = objWidth;
				
				// The share from "max|N%" is used for this call only and the field goes back to
				// "max", so each read asks the parent again for a fresh share.
				if(objWidth.contains("max")){
					objWidthTemp=objWidth.split("\\|")[1];
					objWidth="max";
				}
				
				if (objWidthTemp.contains("-")){
					orientationOffset = -Float.parseFloat(objWidthTemp.split("\\-")[1]);
				}
				// When both signs appear, the "+" offset replaces the "-" one.
				if(objWidthTemp.contains("+")){				
					orientationOffset=Float.parseFloat(objWidthTemp.split("\\+")[1]);
				} 
				
				// Only the pixel offset takes the density; the percentage part is already in
				// pixels through parentWidth. Example: "50%+10", parentWidth 400, scale 2 gives
				// 200 + 20 = 220, or 210 without scaling.
				height = Float.parseFloat(objWidthTemp.split("\\%")[0])*parentWidth/100 + orientationOffset;
				if(multiplyByScale){
					height = Float.parseFloat(objWidthTemp.split("\\%")[0])*parentWidth/100 + orientationOffset*scale;
				}
				
		}else{//if the value is not a percentage (but value in pixels)
			
			// Plain values are whole numbers of density-independent pixels; a decimal such as
			// "12.5" makes Integer.parseInt throw NumberFormatException.
			if(multiplyByScale){
				height = Integer.parseInt(objWidth)*scale;
			}else{
				height=Integer.parseInt(objWidth);
			}
		} 
		
		return height;
	}
	
	/**
	 * getObjectHeight
	 * @return the object height
	 * @attention : it depends of the parent height!
	 */
	public final float getObjectHeight(){
		// Despite its name, this variable holds the height. Same format rules as getObjectWidth,
		// measured against parentHeight. Example: "25%-8", parentHeight 800, scale 2 gives 200 -
		// 16 = 184.
		float width=0;
		
		/*remember that 'max'|'int'% means: the tile will be enlarged to 'int'% of remaining area filled with homogeneous tile*/
		if("max".equals(objHeight)){getParentObject().arrangeHolders();}
		
		if(objHeight.contains("%")){//normal case
			float orientationOffset=0;
			
			//3 sub-cases: with '-' or '+' or both '-' and '+'!
			String objHeightTemp=objHeight;
			
			if(objHeight.contains("max")){
				objHeightTemp=objHeight.split("\\|")[1];
				objHeight="max";
			}
			
			if (objHeightTemp.contains("-")){
				orientationOffset = -Float.parseFloat(objHeightTemp.split("\\-")[1]);
			}
			if(objHeightTemp.contains("+")){				
				orientationOffset = Float.parseFloat(objHeightTemp.split("\\+")[1]);
			}  
			
			width = Float.parseFloat(objHeightTemp.split("\\%")[0])*parentHeight/100 + orientationOffset;
			if(multiplyByScale){
				width = Float.parseFloat(objHeightTemp.split("\\%")[0])*parentHeight/100 + orientationOffset*scale;
			}
			
		}else{ //if the value is not a percentage
			
			if(multiplyByScale){
				width = Integer.parseInt(objHeight)*scale;
			}
			else{
				width = Integer.parseInt(objHeight);
			}
		} 
		return width;
	}
	
	/**
	 * arrangeHolders
	 * put all the holders of children items to the correct dimensions!
	 */
	public void arrangeHolders(){
		// Works in percent of this container's size. Example: width 400, a fixed child 100 wide,
		// then two "max" children: widthLeft is 75, each "max" child gets "max|37.5%", and their X
		// positions become "25.0%" and "62.5%". Children are taken to follow each other in list
		// order along both axes.
		float widthLeft=100;
		float heightLeft=100;
		int amountOfFreeItemsW=0;
		int amountOfFreeItemsH=0;

		/*quick FOR for data*/
		for (AbstractContainer abstractContainer : items) {
			// Skin children are left out of the share. The "max" test is made before any
			// getObjectWidth call on the child, because a "max" child's getObjectWidth calls back
			// into arrangeHolders and would recurse without end.
			if(!(abstractContainer instanceof Skin)){
				//check width criteria
				if(abstractContainer.getObjWidth().contains("max")){
					amountOfFreeItemsW++;
				}else{
					widthLeft-=abstractContainer.getObjectWidth()*100/this.getObjectWidth();
				}
				//check height criteria
				if(abstractContainer.getObjHeight().contains("max")){
					amountOfFreeItemsH++;
				}else{
					heightLeft-=abstractContainer.getObjectHeight()*100/this.getObjectHeight();
				}
			}
		}//END
		
		float offsetW=0;
		float offsetH=0;
		/*quick FOR for data*/
		for (AbstractContainer abstractContainer : items) {
			if(!(abstractContainer instanceof Skin)){
				
				String newObjectWidth;
				//check width criteria
				if(abstractContainer.getObjWidth().contains("max")){
					abstractContainer.setXPos(offsetW+"%");
					// The divisor is at least 1 here, since this branch is reached only when a
					// "max" child was counted. Children already rewritten to "max|..." still count
					// as "max", so a new call recomputes the shares.
					newObjectWidth="max|"+widthLeft/amountOfFreeItemsW+"%";
					offsetW+=widthLeft/amountOfFreeItemsW;
				}else{
					newObjectWidth=abstractContainer.getObjWidth();
					offsetW+=abstractContainer.getObjectWidth()*100/this.getObjectWidth();
				}
				
				String newObjectHeight;
				//check height criteria
				if(abstractContainer.getObjHeight().contains("max")){
					abstractContainer.setYPos(offsetH+"%");
					newObjectHeight="max|"+heightLeft/amountOfFreeItemsH+"%";
					offsetH+=heightLeft/amountOfFreeItemsH;
				}else{
					newObjectHeight=abstractContainer.getObjHeight();
					offsetH+=abstractContainer.getObjectHeight()*100/this.getObjectHeight();
				}

				//Now we set the new size of the item
				abstractContainer.setObjectSize(newObjectWidth, newObjectHeight);

			}
		}//END
		
		
	}
	
	/**
	 * setObjectSize
	 * set the object size
	 * @param newWidth the new width
	 * @param newHeight the new height
	 */
	public final void setObjectSize(String newWidth, String newHeight){
		// Sizes are stored as strings and parsed on each read; see getObjectWidth for the formats.
		objWidth = newWidth;
		objHeight = newHeight;
	}
	
	/**
	 * getObjWidth
	 * @return the object width in String format
	 */
	public String getObjWidth(){
		return objWidth;
	}
	
	/**
	 * getObjHeight
	 * @return the object height in String format
	 */
	public String getObjHeight(){
		return objHeight;
	}
	
	/**
	 * getXPos
	 * @return the X position of the object
	 */
	public final float getXPos() {	
		float result=0;
		
		// Three forms: a percentage of parentWidth with an optional offset, a pixel value with an
		// offset, or a bare value. In the offsets, "w" and "h" stand for this object's own width
		// and height, optionally divided, as in "w/2".
		if(objXPos.contains("%")){
			
			float xPosOffset=0;
			float objectWidth=getObjectWidth();
			float objectHeight=getObjectHeight();
			
			//3 sub-cases: with '-' or '+' or both '-' and '+'!
			if (objXPos.contains("-")){
				// The sign applies to the own size term, and "/n" divides it afterwards. Example:
				// "50%-w/2" with parentWidth 400 and width 100 gives 200 - 50 = 150, which centres
				// the object.
				objectWidth = -objectWidth;
				objectHeight = -objectHeight;
				if(objXPos.contains("w")&&objXPos.split("\\-")[1].contains("/")){objectWidth/=Integer.parseInt(objXPos.split("\\-")[1].split("/")[1]);}
				if(objXPos.contains("h")&&objXPos.split("\\-")[1].contains("/")){objectHeight/=Integer.parseInt(objXPos.split("\\-")[1].split("/")[1]);}
				
				if(!objXPos.contains("w") && !objXPos.contains("h")){xPosOffset=-Float.parseFloat(objXPos.split("\\-")[1]);}
			}
			if(objXPos.contains("+")){
				if(objXPos.contains("w")&&objXPos.split("\\+")[1].contains("/")){objectWidth/=Integer.parseInt(objXPos.split("\\+")[1].split("/")[1]);}
				if(objXPos.contains("h")&&objXPos.split("\\+")[1].contains("/")){objectHeight/=Integer.parseInt(objXPos.split("\\+")[1].split("/")[1]);}
				
				if(!objXPos.contains("w") && !objXPos.contains("h")){xPosOffset=Float.parseFloat(objXPos.split("\\+")[1]);}
			} 
			
			if(objXPos.contains("w")){
				// The own width or height is added without the density factor, since it already
				// comes from getObjectWidth or getObjectHeight.
				result=Float.parseFloat(objXPos.split("\\%")[0])*parentWidth/100+objectWidth;
			}else if(objXPos.contains("h")){
				// Even with "h", the percentage is taken of parentWidth.
				result=Float.parseFloat(objXPos.split("\\%")[0])*parentWidth/100+objectHeight;
			}
			else{
				if(multiplyByScale){
					result=Float.parseFloat(objXPos.split("\\%")[0])*parentWidth/100+xPosOffset*scale;
				}else{
					result=Float.parseFloat(objXPos.split("\\%")[0])*parentWidth/100+xPosOffset;
				}
			}
				
		}else if(objXPos.contains("+")||objXPos.contains("-")){
			// Pixel value with an offset and no percentage. Example: "10-w/2", width 100, scale 2
			// gives -50 + 20 = -30. A plain signed number such as "-10" is read whole, giving -20
			// with scale 2.
			float xPosOffset=0;
			float objectWidth=getObjectWidth();
			float objectHeight=getObjectHeight();
			
			//2 sub-cases: with '-' or '+' (or both '-' and '+'! --->Always at this step: both '-' or (inclusive) '+'!)
			if (objXPos.contains("-")){
				objectWidth = -objectWidth;
				objectHeight = -objectHeight;
			}
			if(objXPos.contains("w")){
				if(objXPos.contains("+")){
					if(objXPos.split("\\+")[1].contains("/")){objectWidth/=Integer.parseInt(objXPos.split("\\+")[1].split("/")[1]);}
					if(multiplyByScale){
						xPosOffset=objectWidth+Float.parseFloat(objXPos.split("\\+")[0])*scale;
					}else{
						xPosOffset=objectWidth+Float.parseFloat(objXPos.split("\\+")[0]);
					}
				}else{
					if(objXPos.split("\\-")[1].contains("/")){objectWidth/=Integer.parseInt(objXPos.split("\\-")[1].split("/")[1]);}
					if(multiplyByScale){
						xPosOffset=objectWidth+Float.parseFloat(objXPos.split("\\-")[0])*scale;
					}else{
						xPosOffset=objectWidth+Float.parseFloat(objXPos.split("\\-")[0]);
					}
				}
			}
			if(objXPos.contains("h")){
				if(objXPos.contains("+")){
					if(objXPos.split("\\+")[1].contains("/")){objectHeight/=Integer.parseInt(objXPos.split("\\+")[1].split("/")[1]);}
					if(multiplyByScale){
						xPosOffset=objectHeight+Float.parseFloat(objXPos.split("\\+")[0])*scale;
					}else{
						xPosOffset=objectHeight+Float.parseFloat(objXPos.split("\\+")[0]);
					}
				}else{
					if(objXPos.split("\\-")[1].contains("/")){objectHeight/=Integer.parseInt(objXPos.split("\\-")[1].split("/")[1]);}
					if(multiplyByScale){
						xPosOffset=objectHeight+Float.parseFloat(objXPos.split("\\-")[0])*scale;
					}else{
						xPosOffset=objectHeight+Float.parseFloat(objXPos.split("\\-")[0]);
					}
				}
			}
			if(!objXPos.contains("w") && !objXPos.contains("h")){
				if(multiplyByScale){
					xPosOffset=Float.parseFloat(objXPos)*scale;
				}
				else{
					xPosOffset=Float.parseFloat(objXPos);
				}
				
			}
			
			result=xPosOffset;
		}else{//if the value is not a according to the previous contains
			if(objXPos.contains("w")){
				if(objXPos.contains("/")){
					// A bare "w/3" or "h" gives a fraction of the own size or the whole of it, not
					// scaled; any other value is a whole number of density-independent pixels.
					result=getObjectWidth()/Integer.parseInt(objXPos.split("/")[1]);
				}else{
					result=getObjectWidth();
				}
			}else if(objXPos.contains("h")){
				if(objXPos.contains("/")){
					result=getObjectHeight()/Integer.parseInt(objXPos.split("/")[1]);
				}else{
					result=getObjectHeight();
				}
			}else{
				if(multiplyByScale){
					result=Integer.parseInt(objXPos)*scale;
				}else{result=Integer.parseInt(objXPos);}
			}
		} 
		return result;
	}
	
	/**
	 * setXPos
	 * set the X position of the object
	 * @param xPos the new X position
	 */
	public final void setXPos(String xPos){
		objXPos = xPos;
	}
	
	/**
	 * getYPos
	 * @return the Y position of the object
	 */
	public final float getYPos() {
		float result=0;
		
		 // Same rules as getXPos, with percentages taken of parentHeight; the variable named
		 // xPosOffset holds the Y offset.
		 if(objYPos.contains("%")){
		 	float xPosOffset=0;
		 	float objectWidth=getObjectWidth();
		 	float objectHeight=getObjectHeight();
		 	
		 	//3 sub-cases: with '-' or '+' or both '-' and '+'!
		 	if (objYPos.contains("-")){
		 		objectWidth = -objectWidth;
				objectHeight = -objectHeight;
		 		if(objYPos.contains("w")&&objYPos.split("\\-")[1].contains("/")){objectWidth/=Integer.parseInt(objYPos.split("\\-")[1].split("/")[1]);}
				if(objYPos.contains("h")&&objYPos.split("\\-")[1].contains("/")){objectHeight/=Integer.parseInt(objYPos.split("\\-")[1].split("/")[1]);}

		 		if(!objYPos.contains("w") && !objYPos.contains("h")){xPosOffset=-Float.parseFloat(objYPos.split("\\-")[1]);}
		 	}
		 	if(objYPos.contains("+")){
				if(objYPos.contains("w")&&objYPos.split("\\+")[1].contains("/")){objectWidth/=Integer.parseInt(objYPos.split("\\+")[1].split("/")[1]);}
		 		if(objYPos.contains("h")&&objYPos.split("\\+")[1].contains("/")){objectHeight/=Integer.parseInt(objYPos.split("\\+")[1].split("/")[1]);}
		 		
		 		if(!objYPos.contains("w") && !objYPos.contains("h")){xPosOffset=Float.parseFloat(objYPos.split("\\+")[1]);}
		 	} 
		 	
		 	if(objYPos.contains("w")){
		 		result=Float.parseFloat(objYPos.split("\\%")[0])*parentHeight/100+objectWidth;
		 	}else if(objYPos.contains("h")){
		 		result=Float.parseFloat(objYPos.split("\\%")[0])*parentHeight/100+objectHeight;
		 	}
		 	else{
		 		if(multiplyByScale){
		 			result=Float.parseFloat(objYPos.split("\\%")[0])*parentHeight/100+xPosOffset*scale;
		 		}else{
		 			result=Float.parseFloat(objYPos.split("\\%")[0])*parentHeight/100+xPosOffset;
		 		}
		 	}
		 } else if(objYPos.contains("+")||objYPos.contains("-")){
		 	
		 	float xPosOffset=0;
		 	float objectWidth=getObjectWidth();
		 	float objectHeight=getObjectHeight();
		 	
		 	//2 sub-cases: with '-' or +' (or both'-' and '+'! --> Always at this step: with '-' or (inclusive) '+'!)
		 	if (objYPos.contains("-")){
		 		objectWidth = -objectWidth;
				objectHeight = -objectHeight;
		 	}
		 	if(objYPos.contains("w")){
		 		if(objYPos.contains("+")){
		 			if(objYPos.split("\\+")[1].contains("/")){objectWidth/=Integer.parseInt(objYPos.split("\\+")[1].split("/")[1]);}
		 			if(multiplyByScale){
		 				xPosOffset=objectWidth+Float.parseFloat(objYPos.split("\\+")[0])*scale;
		 			}
		 			else{
		 				xPosOffset=objectWidth+Float.parseFloat(objYPos.split("\\+")[0]);
		 			}
		 		}else{
		 			if(objYPos.split("\\-")[1].contains("/")){objectWidth/=Integer.parseInt(objYPos.split("\\-")[1].split("/")[1]);}
		 			if(multiplyByScale){
		 				xPosOffset=objectWidth+Float.parseFloat(objYPos.split("\\-")[0])*scale;
		 			}
		 			else{
		 				xPosOffset=objectWidth+Float.parseFloat(objYPos.split("\\-")[0]);
		 			}
		 		}
		 	}
		 	if(objYPos.contains("h")){
		 		if(objYPos.contains("+")){
		 			if(objYPos.split("\\+")[1].contains("/")){objectHeight/=Integer.parseInt(objYPos.split("\\+")[1].split("/")[1]);}
		 			if(multiplyByScale){
		 				xPosOffset=objectHeight+Float.parseFloat(objYPos.split("\\+")[0])*scale;
		 			}
		 			else{
		 				xPosOffset=objectHeight+Float.parseFloat(objYPos.split("\\+")[0]);
		 			}
		 		}else{
		 			if(objYPos.split("\\-")[1].contains("/")){objectHeight/=Integer.parseInt(objYPos.split("\\-")[1].split("/")[1]);}
		 			if(multiplyByScale){
		 				xPosOffset=objectHeight+Float.parseFloat(objYPos.split("\\-")[0])*scale;
		 			}
		 			else{
		 				xPosOffset=objectHeight+Float.parseFloat(objYPos.split("\\-")[0]);
		 			}
		 		}
		 	}
		 	if(!objYPos.contains("w") && !objYPos.contains("h")){
		 		if(multiplyByScale){
		 			xPosOffset=Float.parseFloat(objYPos)*scale;
		 		}
		 		else{
		 			xPosOffset=Float.parseFloat(objYPos);
		 		}
		 	}
		 	
		 	result=xPosOffset;
     	}else{//if the value is not a according to the previous contains
     		if(objYPos.contains("w")){
     			if(objYPos.contains("/")){
     				result=getObjectWidth()/Integer.parseInt(objYPos.split("/")[1]);
     			}else{
     				result=getObjectWidth();}
     		}else if(objYPos.contains("h")){
     			if(objYPos.contains("/")){
     				result=getObjectHeight()/Integer.parseInt(objYPos.split("/")[1]);
     			}else{
     				result=getObjectHeight();}
     		}
     		else{
     			if(multiplyByScale){
     				result=Integer.parseInt(objYPos)*scale;
     			}else{result=Integer.parseInt(objYPos);}
     		}
        }
		
		return result;
	}
	
	/**
	 * setYPos
	 * set the Y position of the object
	 * @param yPos the new Y position
	 */
	public final void setYPos(String yPos){
		objYPos = yPos;
	}
	
	/**
	 * getParentObject
	 * @return the parent object of the current object
	 */
	public final AbstractContainer getParentObject() {
		return this.parentObject;
	}
	
	/**
	 * setParentObject
	 * set the parent object for the the current object
	 * @param parent the parent
	 */
	public final void setParentObject(AbstractContainer parent) {
		this.parentObject = parent;
	}
	
	/**
	 * setParentSize
	 * set the parent size for the object
	 * @param newWidth the parent new width
	 * @param newHeight the parent new height
	 */
	public final void setParentSize(float newWidth, float newHeight){
		this.parentWidth=newWidth;
		this.parentHeight=newHeight;
	}
	
	/**
	 * getParentWidth
	 * @return the parent width of the current object
	 */
	public final float getParentWidth(){
		return this.parentWidth;
	}
	
	/**
	 * getParentHeight
	 * @return the parent height of the current object
	 */
	public final float getParentHeight(){
		return this.parentHeight;
	}
	
	
	
	
	/**
	 * resizeDisplayObjects
	 * here the param are the dimension of the parent element!
	 * gives the new parent size to all the children, then resizes them
	 * @param width the new width of the parent object
	 * @param height the new height of the parent object
	 */
	public void resizeDisplayObjects(float width, float height) {
		Iterator<AbstractContainer> it;
	 	
 		// Two passes, so every child holds the new parent size before any child resizes. A child
 		// sized "max" calls arrangeHolders on this container, and that reads the sizes of its
 		// siblings.
 		it = items.iterator();
 		while(it.hasNext()){
 			AbstractContainer item = it.next();
 			item.setParentSize(width, height);
 		}

 		it = items.iterator();
 		while(it.hasNext()){
 			AbstractContainer item = it.next();
 			item.resize();
 		}
	}
	
	/**
	 * afterResize
	 * method to be rewritten by objects for special additional treatments
	 */
	public void afterResize() {
	}
	
	
	/**
	 * resize
	 * lay out the object with its current size and position, then resize the children using
	 * --resizeDisplayObjects(...)-- method
	 */
	public final void resize(){

		float width = 0;
		float height = 0;
		float xPos = 0;
		float yPos = 0;

		// While the catalog is in its summary, the "summary_btn" object keeps its last layout:
		// nothing is measured or laid out, and nothing is passed to its children. An object
		// registered as "catalog" must exist and be a Catalog.
		if("summary_btn".equals(this.id_2)){
			Catalog cat=((Catalog)ScopingManager.getInstance().getObjectById("catalog"));
			if(cat.getIsInSummary()){
				//do nothing
			}else{
				
				this.resizeContent();
				
				width=this.getObjectWidth();
				height=this.getObjectHeight();
				xPos = this.getXPos(); 
				yPos = this.getYPos();

				this.layout((int)(xPos), (int)(yPos), (int)(xPos+width), (int)(yPos+height));

				
				if(this.getChildAt(0)!=null){
					this.getChildAt(0).measure(MeasureSpec.makeMeasureSpec((int)width, MeasureSpec.EXACTLY), 
							MeasureSpec.makeMeasureSpec((int)height, MeasureSpec.EXACTLY));
					
					this.getChildAt(0).layout(0, 0, (int)width, (int)height);
				}

				resizeDisplayObjects(width, height);

				afterResize();
			}			
		}else{
			
			// Content is updated before the sizes are read, so any change it makes to the size or
			// position strings takes effect in this pass.
			this.resizeContent();

			width=this.getObjectWidth();
			height=this.getObjectHeight();
			xPos = this.getXPos(); 
			yPos = this.getYPos();
			
			// Coordinates are truncated to whole pixels: xPos 10.7 and width 20.6 give left 10 and
			// right 31.
			this.layout((int)(xPos), (int)(yPos), (int)(xPos+width), (int)(yPos+height));
			// Only the view at index 0 is measured and sized to fill this object. The children in
			// items are placed by their own resize through resizeDisplayObjects.
			if(this.getChildAt(0)!=null){
				this.getChildAt(0).measure(MeasureSpec.makeMeasureSpec((int)width, MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec((int)height, MeasureSpec.EXACTLY));
				
				this.getChildAt(0).layout(0, 0, (int)width, (int)height);
			}
			
			resizeDisplayObjects(width, height);
			

			// Runs last, after all children have their new layout.
			afterResize();
		}
	}
	
	/**
	 * Left empty: positions come only from resize() calling layout(), so the framework layout pass
	 * never moves the children.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
	
	/**
	 * getType(abstract)
	 * @return the object type
	 */
	public abstract String getType();


	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	
}
