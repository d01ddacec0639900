/*
 * Handles the share command from the catalog screen. In search, A–Z index or summary mode it first
 * leaves or switches that mode by queuing named actions, and only in normal reading mode does it
 * share. Mode switches fetch a list of actions by name from ActionManager, add them to a new
 * QueueHandler and start it. Sharing records a statistics event through the catalog fragment,
 * saves the current page image as a JPEG in app storage and offers it through an ACTION_SEND
 * chooser with a FileProvider URI.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SharePageAction extends AbstractAction {
	
	private static final String TAG = "SharePageAction";

	/**
	 * Passes all arguments unchanged to AbstractAction; the work happens in startAction.
	 */
	@SuppressWarnings("unchecked")
	public SharePageAction(AbstractContainer caller,
			AbstractContainer initiator, Object targetObjId, Boolean status, Map<String, String> paramsObject) {
		super(caller,initiator,targetObjId,status,paramsObject);
		LogUtils.LOGD(TAG,"share page action constructor");
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG,"true");
		final Catalog target = (Catalog) getTargetObject();
		// Search mode: hide the soft keyboard and the index panel, move focus to the root view,
		// then queue goBackFromSearch, so nothing is shared in this run.
		if (target.getIsInSearch()) {
			
			InputMethodManager imm = (InputMethodManager) ((Activity)target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
	        CatalogFragment.mRootView.requestFocus();
			((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
			// A fresh queue per run; every action returned for the name is queued in order before
			// the queue is started.
			final QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> actionList;
			actionList = ActionManager.getInstance().getAction("goBackFromSearch", null,
					null, target.getInternalId(), "goBackFromSearch", false,
					paramsObject);
			for (AbstractAction abstractAction2 : actionList) {
				mainQue.addItemToQueue(abstractAction2);
			}
			mainQue.startQueue();
		} else if (target.getIsInIndexAZ()) {
			// Clears the A–Z flag first; if the index panel is showing, hiding it returns to the
			// pages, otherwise search is left through goBackFromSearch.
			target.setIsInIndexAZ(false);
			if(((Activity)target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE){
				((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

				// When the whole catalog is set to download ("y"), make sure its folder exists and
				// have FileManager check the current page there.
				if("y".equals(target.getCatalogInfo().getDwndAll())){
					File folder = new File(target.getCatalogInfo().getCatalogPath()+target.getCatalogInfo().getCatalogDesc());
					folder.mkdirs();
					FileManager.verifyCurrentPage(folder.getPath(), target.getCurrentPage(),target.getCatalogInfo().getDwndAll());
				}
				
			}else{
				final QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> actionList;
				actionList = ActionManager.getInstance().getAction("goBackFromSearch", null,
						null, target.getInternalId(), "goBackFromSearch", false,
						paramsObject);
				for (AbstractAction abstractAction2 : actionList) {
					mainQue.addItemToQueue(abstractAction2);
				}
				mainQue.startQueue();
			}
		}else if (target.getIsInSummary()) {
			View rl_index = ((Activity)target.getContext()).findViewById(R.id.fl_index);
			// A visible index panel selects the expandable summary, otherwise the plain summary is
			// opened.
			if(rl_index.getVisibility() == View.VISIBLE){
				final QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> actionList;
				actionList = ActionManager.getInstance().getAction("goToSummaryExpandable", null,
						null, target.getInternalId(), "goToSummaryExpandable", false,
						paramsObject);
				for (AbstractAction abstractAction2 : actionList) {
					mainQue.addItemToQueue(abstractAction2);
				}
				mainQue.startQueue();
			}else{
				final QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> actionList;
				actionList = ActionManager.getInstance().getAction("goToSummary", null,
						null, target.getInternalId(), "goToSummary", false,
						paramsObject);
				for (AbstractAction abstractAction2 : actionList) {
					mainQue.addItemToQueue(abstractAction2);
				}
				mainQue.startQueue();
			}
		}else {

			// The fragment is found by its tag; when it is absent the share still happens and only
			// the stats event is skipped.
			final CatalogFragment fragment = (CatalogFragment)((FragmentActivity)target.getContext()).getSupportFragmentManager().findFragmentByTag("ktaFragment");
			
			if(fragment != null){
				fragment.sendStats("eventCatalogPageShared");
			}
			
			// share page action:
			share(target);
		}
	}
	/**
	 * Each call writes the same file name, so only the latest shared page is kept on disk.
	 */
	public void share(Catalog target){
		File folderShare = new File(target.getContext().getExternalFilesDir(null) + "/download/");
		
		folderShare.mkdirs();
		File f1 = new File(folderShare, "Image-android.jpg");
		// Removes the previous image before the new one is written at the same path.
		f1.delete();
		File imageFile = new File(folderShare, "Image-android.jpg");
		Uri imageUri = null;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(imageFile);
			Page currentPage = target.getCurrentPageObj();
			BitmapDrawable bmpDrawable = null;
			if(currentPage != null){
				// Expects the page's first child to be a NormalPage whose first child is the
				// ImageView holding the page bitmap.
				NormalPage childNp = (NormalPage) currentPage.getChildAt(0);
				ImageView iv = (ImageView) childNp.getChildAt(0);							
				bmpDrawable = (BitmapDrawable) iv.getDrawable();
			}
			if(bmpDrawable != null){
				final Bitmap bitmap = bmpDrawable.getBitmap();
				// Quality 100 is the highest JPEG setting.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				// The authority is the package name plus ".fileprovider" and must match a provider
				// declared for the app; the URI is set only after a bitmap was written.
				imageUri = FileProvider.getUriForFile(target.getContext(), target.getContext().getPackageName() + ".fileprovider", imageFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		String email_subject = target.getContext().getString(R.string.catalog_email_subject);
		String email_content = target.getContext().getString(R.string.catalog_email_content);
		String email_chooser = target.getContext().getString(R.string.catalog_email_chooser);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, email_subject);
		emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		// Lets the chosen app read the content URI without needing storage permission itself.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.putExtra(Intent.EXTRA_TEXT, email_content);
		// createChooser makes the user pick the sending app each time, under the email_chooser
		// title.
		target.getContext().startActivity(Intent.createChooser(emailIntent, email_chooser));
	}

	@Override
	protected void endAction() {
	}

}
