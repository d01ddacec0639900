/*
 * Responds to a tap on a catalog page, given as startPointX and startPointY in the action params.
 * If the catalog is in search, A–Z index or summary mode, it leaves that mode, mostly by queuing
 * other actions. Otherwise it hit-tests the page's map and hotspot children against the tap and
 * reads the hit child's reference list. A single reference is carried out at once, as a web view
 * dialog, an email chooser or a page-jump confirmation. Several references fill the shared
 * QuickActionMulti menu and show it. The tap position, scale, display size and pressed child index
 * are kept in fields because the later dialog and menu callbacks read them.
 */
package com.obrano.catalog.actions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.hotspotsAndMaps.HotspotObject;
import com.obrano.catalog.hotspotsAndMaps.MapObject;
import com.obrano.catalog.hotspotsAndMaps.RefObject;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.utils.ActionItemMulti;
import com.obrano.utils.QuickActionMulti;
import com.obrano.utils.UiUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import static com.obrano.utils.LogUtils.LOGD;

/**
 * The JavaScript lint warning is suppressed because urlAction enables JavaScript in the WebView it
 * creates.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ManageMapsAndHotspotsAction extends AbstractAction {

    // Log tag for most messages here; a few log calls use their own literal tags.
    protected static final String TAG = "ManageMapsAndHotspotsAction";

    // Catalog this action works on, cast from the target object in startAction and read by every
    // callback afterward.
    public Catalog target;
    Page currentPage;
    int HELLO_ID = 1;
    int display_width;
    int display_height;
    // Static, so the dialog opened by the latest urlAction call is reachable from any instance,
    // including the WebViewClient that dismisses it before playing a video link.
    public static Dialog alertDialog;
    WebView mWebView;
    TextView loading;
    // On-screen bounds of the page bitmap from getBitmapRect; left and top below are its offsets
    // and scale is the page's current zoom factor.
    RectF rect;
    float left;
    float top;
    float scale;
    FragmentManager fm;
    FragmentTransaction ft;
    float startPointX;
    float startPointY;
    // Static menu shared by all instances; startAction replaces it before each use, and the
    // single-reference handlers dismiss it before acting.
    public static QuickActionMulti qa = null;
    AlertDialog.Builder builderW;
    File pdfFile;
    // Index of the last page child whose area contained the tap; 0 means no hit, since the hit
    // test starts at index 3.
    int posForChildPressed;
    Intent intent1;

    // Passes every argument to AbstractAction unchanged; all the work happens in startAction.
    public ManageMapsAndHotspotsAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
        super(caller, initiator, target, confirmation, params);
        LOGD(TAG, "manage maps and hotspots action constructor");

    }

    public void startAction() {
        LOGD(TAG, String.valueOf(true));
        // Float.parseFloat throws if either key is missing or not a number, so the caller must
        // supply both coordinates.
        startPointX = Float.parseFloat(paramsObject.get("startPointX"));
        startPointY = Float.parseFloat(paramsObject.get("startPointY"));
        target = (Catalog) getTargetObject();
        currentPage = target.getCurrentPageObj();

        // With no current page object the tap is ignored entirely.
        if (currentPage != null) {
            if (target.getIsInSearch()) {
                // In search mode the keyboard is hidden and focus moved to the root view before
                // the index panel is hidden, so the search field no longer holds input when
                // goBackFromSearch runs.
                InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
                CatalogFragment.mRootView.requestFocus();

                ((FragmentActivity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

                // The new queue is filled with every action registered under goBackFromSearch for
                // this catalog and then started; the same pattern repeats for each mode below.
                QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
                for (AbstractAction abstractAction : actions) {
                    mainQue.addItemToQueue(abstractAction);
                }
                mainQue.startQueue();


            } else if (target.getIsInIndexAZ()) {
                // The A–Z flag is cleared first, whichever branch follows.
                target.setIsInIndexAZ(false);

                if (((FragmentActivity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE) {
                    ((FragmentActivity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
                    // The download check is posted 100 ms later so that it runs after this call
                    // has returned and the panel is hidden.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            // Only catalogs flagged "y" for full download make sure the folder
                            // exists and check the current page's file.
                            if ("y".equals(target.getCatalogInfo().getDwndAll())) {
                                File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
                                folder.mkdirs();
                                FileManager.verifyCurrentPage(folder.getPath(), target.getCurrentPage(), target.getCatalogInfo().getDwndAll());
                            }
                        }
                    };
                    handler.postDelayed(r, 100);

                } else {
                    QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                    List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    mainQue.startQueue();
                }
            } else if (target.getIsInSummary()) {

                // The summary action chosen depends on the index panel: when it is visible
                // goToSummaryExpandable is queued, otherwise goToSummary.
                if (((Activity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE) {

                    QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                    List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummaryExpandable", null, null, target.getInternalId(), "goToSummaryExpandable", false, paramsObject);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    mainQue.startQueue();
                } else {
                    QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                    List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary", false, paramsObject);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    mainQue.startQueue();
                }



            } else {

                int count = currentPage.getChildCount();
                // When child 0 is visible, child positions are compared unscaled and only shifted
                // by the bitmap offset; otherwise each position and size is multiplied by the
                // zoom.
                if (currentPage.getChildAt(0).getVisibility() == View.VISIBLE) {
                    scale = currentPage.getCurrentScaleFactor();
                    rect = getBitmapRect();
                    left = rect.left;
                    top = rect.top;
                    // Children 0 to 2 belong to the page itself (child 1 holds the zoomed image),
                    // so only children from index 3 on are tested, each cast to AbstractContainer.
                    for (int i = 3; i < count; i++) {
                        final AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
                        // Bounds are strict, so a tap exactly on an edge misses; when several
                        // areas overlap, the highest index wins because the loop keeps
                        // overwriting.
                        if ((startPointX > (child.getXPos() + left) && startPointX < ((child.getXPos() + left) + child.getObjectWidth()) && startPointY > (child.getYPos() + top) && startPointY < ((child.getYPos() + top) + child.getObjectHeight()))) {

                            posForChildPressed = i;
                        }
                    }
                } else {
                    scale = currentPage.getCurrentScaleFactor();
                    rect = getBitmapRect();
                    left = rect.left;
                    top = rect.top;
                    // CHECK ALL CHILDS R TO SEE WHICH ONE WAS CLICKED,MAP OR HOTSPOT
                    for (int i = 3; i < count; i++) {
                        final AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
                        // Example: xPos 100, width 50, scale 2 and left 10 give an area from 210
                        // to 310, so a tap at x 250 matches if y also fits.
                        if ((startPointX > (child.getXPos() * scale + left) && startPointX < ((child.getXPos() * scale + left) + child.getObjectWidth() * scale) && startPointY > (child.getYPos() * scale + top) && startPointY < ((child.getYPos() * scale + top) + child.getObjectHeight() * scale))) {

                            posForChildPressed = i;
                        }
                    }
                }


                // The display size is stored because urlAction later sizes its dialog from these
                // fields.
                int[] displaySizes = UiUtils.getDisplaySizes(target.getContext());
                display_width = displaySizes[0];
                display_height = displaySizes[1];

                LOGD(TAG, "pos for child pressed " + posForChildPressed);
                if (posForChildPressed != 0) {

                    LOGD(TAG, "" + String.valueOf(currentPage.getChildAt(posForChildPressed).getClass()));
                    FragmentManager fm = ((FragmentActivity) target.getContext()).getSupportFragmentManager();
                    CatalogFragment fragment = (CatalogFragment) fm.findFragmentByTag("ktaFragment");
                    // A click statistic is sent only when the fragment tagged ktaFragment is
                    // found.
                    if (fragment != null) {
                        fragment.sendStats("eventCatalogClickHotOrMap");

                    }


                    // Action bar height added to the menu's y position: if the actionbar_top
                    // object is missing or reports height 0, the fragment's value is used (0
                    // without a fragment); otherwise the object's own height.
                    int actionbar_top_height = 0;
                    if (((ScopingManager.getInstance().getObjectById("actionbar_top") != null) && (ScopingManager.getInstance().getObjectById("actionbar_top").getObjectHeight() == 0)) || (ScopingManager.getInstance().getObjectById("actionbar_top") == null)) {
                        if (fragment != null) {
                            actionbar_top_height = fragment.getActionBarHeight(target.getContext());
                        }

                    } else if (ScopingManager.getInstance().getObjectById("actionbar_top") != null && ScopingManager.getInstance().getObjectById("actionbar_top").getObjectHeight() != 0) {
                        actionbar_top_height = (int) ScopingManager.getInstance().getObjectById("actionbar_top").getObjectHeight();
                    }

                    if (currentPage.getChildAt(posForChildPressed) instanceof MapObject) {

                        // Menu anchor: for xPos 100, scale 1.5 and left 12, x is 150 + 12 + 20 =
                        // 182; y likewise adds top, the action bar height and 50.
                        int x = (int) (((MapObject) currentPage.getChildAt(posForChildPressed)).getXPos() * scale + left + 20);
                        int y = (int) (((MapObject) currentPage.getChildAt(posForChildPressed)).getYPos() * scale + top + actionbar_top_height + 50);
                        qa = new QuickActionMulti(60, 60, x, y, target.getContext(), target);
                        createShowActionOrCreateMultiList(((MapObject) currentPage.getChildAt(posForChildPressed)).getListRefMap());

                    }

                    // Hotspots are recognised by the class name text of the child, whereas maps
                    // are recognised with instanceof.
                    if (("" + String.valueOf(currentPage.getChildAt(posForChildPressed).getClass())).contains("HotspotObject")) {
                        int x = (int) (((HotspotObject) currentPage.getChildAt(posForChildPressed)).getXPos() * scale + left + 20);
                        int y = (int) (((HotspotObject) currentPage.getChildAt(posForChildPressed)).getYPos() * scale + top + actionbar_top_height + 50);
                        qa = new QuickActionMulti(60, 60, x, y, target.getContext(), target);
                        createShowActionOrCreateMultiList(((HotspotObject) currentPage.getChildAt(posForChildPressed)).getListRefHotspot());
                    }

                }
            }
        }
    }

    // Maps the drawable's intrinsic rectangle through the ImageView's matrix to get where the page
    // bitmap lies on screen. For example, an 800×600 drawable with scale 1.5 and x translation 40
    // maps to left 40, top 0, right 1240, bottom 900.
    protected RectF getBitmapRect() {
        ImageView iv = (ImageView) (((ZoomPage) currentPage.getChildAt(1)).getChildAt(0));
        final Matrix m = iv.getImageMatrix();
        RectF rect = new RectF(0, 0, iv.getDrawable().getIntrinsicWidth(), iv.getDrawable().getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
    }

    // Dispatches on how many references the tapped map or hotspot has. With none it only logs;
    // with one it acts at once by type; with more it adds a menu item per reference and shows the
    // menu, so qa must already be built.
    void createShowActionOrCreateMultiList(final List<RefObject> list) {
        if (list.size() == 0) {
            LOGD(TAG, "no ref");

        } else if (list.size() == 1) {

            LOGD(TAG, "ref " + list.get(0).getId());
            // For the five URL types, a relative address is first made absolute. A leading "/"
            // gets the getKtaRoot() prefix, and anything else gets the getNu() prefix.
            if (("url".equals(list.get(0).getType())) || ("xurl".equals(list.get(0).getType())) || ("yurl".equals(list.get(0).getType())) || ("xurl1".equals(list.get(0).getType())) || ("yurl2".equals(list.get(0).getType()))) {
                if (!(list.get(0).getUrl().contains("http://") || list.get(0).getUrl().startsWith("mailto:") || list.get(0).getUrl().contains("https://"))) {

                    if (list.get(0).getUrl().startsWith("/")) {
                        // setUrl rewrites the reference object itself, so the prefixed address
                        // stays on it afterward.
                        list.get(0).setUrl((target.getCatalogInfo().getKtaRoot()) + list.get(0).getUrl());

                    } else {
                        list.get(0).setUrl((target.getCatalogInfo().getNu()) + list.get(0).getUrl());
                    }
                }
                if (list.get(0).getUrl().contains(".mp4")) {
                    // Only the part before the first "|" is passed on; "clip.mp4|extra" becomes
                    // "clip.mp4".
                    movieAction(list.get(0).getUrl().split("\\|")[0]);
                } else if (list.get(0).getUrl().startsWith("mailto:")) {
                    // Passes the text between the first and second colon, which for a plain mailto
                    // link is the recipient.
                    mailtoAction(list.get(0).getUrl().split("\\:")[1]);
                } else {
                    urlAction(list.get(0).getUrl());
                }
            }

            // The checks below are separate ifs, but every type string appears in only one of
            // them, so at most one handler runs for the reference.
            if (("mailto".equals(list.get(0).getType()))) {
                mailtoAction(list.get(0).getUrl());
            }

            if (("ldc".equals(list.get(0).getType()))) {
                ldcAction(list.get(0).getUrl());
            }

            // These two types open the URL as given, with no prefixing.
            if (("xurl2".equals(list.get(0).getType())) || ("yurl1".equals(list.get(0).getType()))) {
                urlAction(list.get(0).getUrl());
            }

            if (("goto".equals(list.get(0).getType())) || ("goto1".equals(list.get(0).getType()))) {
                gotoAction(list.get(0).getUrl());
            }

            if (("gotomap".equals(list.get(0).getType()))) {

                // Only the first three characters are used as the page position; substring throws
                // if the URL is shorter than three characters.
                gotoAction(list.get(0).getUrl().substring(0, 3));

            }
        } else {

            // For each reference, four menu items are built sharing the reference's info text, but
            // only those matching its type are added; a type not listed adds nothing.
            for (RefObject obj : list) {
                final ActionItemMulti url_action = new ActionItemMulti();
                final ActionItemMulti ldc_action = new ActionItemMulti();
                final ActionItemMulti goto_action = new ActionItemMulti();
                final ActionItemMulti movie_action = new ActionItemMulti();

                // Only the ldc item gets an icon.
                ldc_action.setIcon((target.getContext().getResources().getDrawable(R.drawable.hotspot_ldc)));

                url_action.setText(obj.getInfos());
                ldc_action.setText(obj.getInfos());
                goto_action.setText(obj.getInfos());
                movie_action.setText(obj.getInfos());

                url_action.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The product URL is a template whose "%@" is replaced with the reference
                        // URL. The reference URL is inserted as literal text.
                        urlAction(target.getCatalogInfo().getProductURL().replace("%@", obj.getUrl()));
                    }

                });

                ldc_action.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ldcAction(obj.getUrl());
                    }

                });
                goto_action.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoAction(obj.getUrl());
                    }

                });
                movie_action.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        movieAction(obj.getUrl());
                    }

                });
                // This URL type list differs from the single-reference one: it includes zurl but
                // not xurl1 or yurl2. An .mp4 address becomes a movie item instead.
                if (("url".equals(obj.getType())) || ("xurl".equals(obj.getType())) || ("yurl".equals(obj.getType())) || ("zurl".equals(obj.getType()))) {
                    if (obj.getUrl().contains(".mp4")) {
                        qa.addActionItem(movie_action);
                    } else {
                        qa.addActionItem(url_action);
                    }
                }
                if (("ldc".equals(obj.getType()))) {
                    qa.addActionItem(ldc_action);
                }
                if (("goto".equals(obj.getType()))) {
                    qa.addActionItem(goto_action);
                }
                if (("video".equals(obj.getType()))) {
                    qa.addActionItem(movie_action);
                }

            }
            qa.show();

        }
    }

    // Closes the menu and asks the user to confirm the jump, showing the target position in the
    // message. Nothing changes if the user answers no.
    void gotoAction(String gotoposition) {
        qa.dismiss();

        builderW = new AlertDialog.Builder(target.getContext());
        builderW.setNeutralButton(target.getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

                CatalogFragment fragment = (CatalogFragment) ((FragmentActivity) target.getContext()).getSupportFragmentManager().findFragmentByTag("ktaFragment");
                if (fragment != null) {
                    // Yes sends the page statistic once, and in landscape a second time.
                    fragment.sendStats("eventCatalogPages");
                }
                if (fragment != null) {
                    if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        fragment.sendStats("eventCatalogPages");
                    }
                }
                QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                String posInKta = gotoposition;

                LOGD("OLD KTA", "" + posInKta);
                LOGD("NEW KTA", "" + posInKta);
                // The position goes into the shared params under "text" before goToPage actions
                // are fetched with those params, together with the pressed child and the catalog
                // id.
                paramsObject.put("text", "" + posInKta);
                List<AbstractAction> actions = ActionManager.getInstance().getAction("goToPage", null, (AbstractContainer) currentPage.getChildAt(posForChildPressed), target.getInternalId(), "goToPage", false, paramsObject);
                for (AbstractAction abstractAction : actions) {
                    mainQue.addItemToQueue(abstractAction);
                }
                mainQue.startQueue();

            }

        });
        builderW.setNegativeButton(target.getContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });


        builderW.setMessage(target.getContext().getResources().getString(R.string.map_goto_message) + " " + gotoposition + "?").create().show();

    }

    // Only logs the address it receives; no other work is done.
    public void ldcAction(String url) {

        LOGD(TAG, "ldc action " + url);
    }

    // Shows the address in a full-screen, untitled dialog holding a WebView with a centered
    // loading label on top. Relies on startAction having set display_width and display_height
    // first.
    public void urlAction(String url) {
        qa.dismiss();

        alertDialog = new Dialog(target.getContext());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout rl = new RelativeLayout(target.getContext());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(p);

        mWebView = new WebView(target.getContext());
        mWebView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        rl.addView(mWebView);
        loading = new TextView(target.getContext());
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        loading.setLayoutParams(p1);
        loading.setText(target.getContext().getResources().getString(R.string.loading));
        loading.setTextColor(target.getContext().getResources().getColor(R.color.semitransparent_gray2));
        loading.setTextSize(20f);
        p1.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(loading, p1);

        alertDialog.setContentView(rl);

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        // The dialog is narrower than the display by 70 dp and pinned to the right; at density 2
        // on a 1080-pixel width it is 1080 − 140 = 940 pixels wide.
        alertDialog.getWindow().setLayout(display_width - (int) (70 * target.getContext().getResources().getDisplayMetrics().density), display_height);
        alertDialog.getWindow().setGravity(Gravity.RIGHT);
        int build_sdk = target.getApiLevel();
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Plugin state is set only above API level 8, as reported by the catalog.
        if (build_sdk > 8) {
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Displays 600 pixels wide or narrower start zoomed out to 75 percent.
        if (display_width <= 600) {
            mWebView.setInitialScale(75);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                LOGD("URL IS", url);
                // Returning true for every link keeps all navigation here: video links close the
                // dialog and go to movieAction, and other links are reloaded in the same view
                // after the literal text "1%2D1" is replaced with "1".
                if (url.contains(".mp4")) {
                    alertDialog.dismiss();
                    movieAction(url.split("\\|")[0]);
                } else {
                    view.loadUrl(url.replaceAll("1%2D1", "1"));
                    LOGD("over", url.replaceAll("1%2D1", "1"));
                }

                LOGD(TAG, "override url " + url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading label once a page finishes loading; it is not shown again for
                // later links.
                loading.setVisibility(View.GONE);
            }
        });

        LOGD("URL IS", url);
        mWebView.loadUrl(url);
        LOGD(TAG, "load url " + url);
        alertDialog.show();
    }

    // Closes the menu and logs the link; nothing else happens with it.
    void movieAction(String movie_link) {
        qa.dismiss();

        LOGD(TAG, "movie link " + movie_link);
    }

    // Opens the system chooser for an HTML send intent with subject and body from string
    // resources. The recipient is set only when sendTo is not null.
    void mailtoAction(String sendTo) {
        String email_subject = target.getContext().getResources().getString(R.string.catalog_email_subject);
        String email_content = target.getContext().getResources().getString(R.string.catalog_email_content);
        String email_chooser = target.getContext().getResources().getString(R.string.catalog_email_chooser);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, email_subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, email_content);
        if (sendTo != null) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendTo});
        }
        target.getContext().startActivity(Intent.createChooser(emailIntent, email_chooser));
    }

    // No cleanup here; dialogs and the menu opened by this action stay up until the user closes
    // them.
    @Override
    protected void endAction() {

    }
}
