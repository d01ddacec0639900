/*
 * Starts a Tween with length 250 whose onFinished calls endAndClearAction, so the action ends
 * after that delay rather than at once; onTick and endAction do nothing.
 */
package com.obrano.catalog.actions;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.util.Map;

// this action does nothing: it waits briefly and then ends itself
public class DoNothingAction extends AbstractAction{
	private static final String TAG = "DoNothingAction";
	
	public DoNothingAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String,String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD(TAG,"do nothing action constructor");
		
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG,"true");
		
		new Tween(new Tween.TweenCallback() {
			
			@Override
			public void onTick(float time, long duration) {
			}

			@Override
			public void onFinished() {
				// Because the action ends here and not in startAction, it fills a delay slot.
				endAndClearAction();
				
			}
		}).start(250);
		
	}

	@Override
	protected void endAction() {
	}
}
