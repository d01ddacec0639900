/*
 * Moves the current slide pager and its existing neighbours horizontally by move_distance during a
 * drag, in the same way DragPageAction moves pages. Pagers are found among the catalog's children
 * after the pages, by current pager index.
 */
package com.obrano.catalog.actions;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPager;

import java.util.Map;

public class DragPagerAction extends AbstractAction {

	private static final String TAG = "DragPagerAction";
	int move_distance;
	public DragPagerAction(AbstractContainer caller,
			AbstractContainer initiator, Object target, Boolean confirmation,
			Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
	}

	

	@Override
	public void startAction() {
		// move_distance must parse as an integer, or NumberFormatException is thrown.
		move_distance = Integer.parseInt(paramsObject.get("move_distance"));
		Catalog target = (Catalog) getTargetObject();
		int current_pager = target.getCurrentPager();
		// pagers are laid out after the pages in the catalog's children
		DiaporamaPager currentPager = (DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager);
	

        int auxPos = (int) currentPager.getXPos() + move_distance;
		
		
					// The pager is placed at its stored XPos plus move_distance, keeping its size
					// and y.
					currentPager.layout(auxPos, (int) currentPager.getYPos(), (int) currentPager.getObjectWidth() + auxPos, (int) (currentPager.getYPos() + currentPager.getObjectHeight()));
				
					// The next pager is moved only if one exists after this index in getPagers().
					if (current_pager < target.getPagers().size() - 1) {
						DiaporamaPager nextPager = (DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager + 1);
						auxPos = (int) nextPager.getXPos() + move_distance;
						nextPager.layout(auxPos, (int) nextPager.getYPos(), (int) (auxPos + nextPager.getObjectWidth()), (int) (nextPager.getYPos() + nextPager.getObjectHeight()));
					}
		
					// Pager 0 has no previous pager to move.
					if (current_pager != 0) {
						DiaporamaPager prevPager = (DiaporamaPager) target.getChildAt(target.getPages().size()+current_pager - 1);
						auxPos = (int) prevPager.getXPos() + move_distance;
						prevPager.layout(auxPos, (int) prevPager.getYPos(), (int)(auxPos + prevPager.getObjectWidth()), (int) (prevPager.getYPos() + prevPager.getObjectHeight()));
					}
	}

}
