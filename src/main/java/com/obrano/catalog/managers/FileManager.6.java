package com.obrano.catalog.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.actions.AbstractAction;
import com.obrano.catalog.actions.ActionManager;
import com.obrano.catalog.hotspotsAndMaps.PageFromXml;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.CatalogInfo;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.DiaporamaPager;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileManager extends AbstractAction {
    public static Dwn_image dwn_imageTask;
    static Catalog target;
    static List<AbstractAction> actions;
    static String catalogType;
    static File f;
    static File folder;
    static int iterator, row, column, j, firstPage, current_pager, memory_class, api_level;
    static String dwndOnlyCurrentPage;

    /**
     * getMapsSize is read as "width|height", where "max" takes the value from the catalog's
     * pagesrc size. With "max|600" and pagesrc "1024|768" the page width is 1024. Without a
     * per-page size this uses the catalog-wide rule.
     */
    static int calculatePageSrcWidth (PageFromXml page) {
        int width;

        if (page.getMapsSize() != null) {
            if ("max".equals(page.getMapsSize().split("\\|")[0]))
                width = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[0]);
            else
                width = Integer.parseInt(page.getMapsSize().split("\\|")[0]);
        } else
            width = calculatePageSrcWidth();

        return width;
    }

    /**
     * The height is the part after '|'. A size with no '|' throws ArrayIndexOutOfBoundsException
     * here.
     */
    static int calculatePageSrcHeight (PageFromXml page) {
        int height;

        if (page.getMapsSize() != null) {
            if ("max".equals(page.getMapsSize().split("\\|")[1]))
                height = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[1]);
            else
                height = Integer.parseInt(page.getMapsSize().split("\\|")[1]);
        } else
            height = calculatePageSrcHeight();

        return height;
    }

    /**
     * The catalog-wide maps size uses the same "width|height" format and the same "max" rule.
     * Without it, the pagesrc size is used. A non-numeric part throws NumberFormatException.
     */
    static int calculatePageSrcWidth () {
        int width;

        if (target.getCatalogInfo().getMapsSize() != null) {
            if ("max".equals(target.getCatalogInfo().getMapsSize().split("\\|")[0])) {
                width = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[0]);

            } else {
                width = Integer.parseInt(target.getCatalogInfo().getMapsSize().split("\\|")[0]);
            }
        } else {
            width = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[0]);
        }

        return width;
    }

    static int calculatePageSrcHeight () {
        int height;

        if (target.getCatalogInfo().getMapsSize() != null) {
            if ("max".equals(target.getCatalogInfo().getMapsSize().split("\\|")[1])) {
                height = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[1]);

            } else {
                height = Integer.parseInt(target.getCatalogInfo().getMapsSize().split("\\|")[1]);
            }
        } else {
            height = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[1]);
        }

        return height;
    }

    /**
     * This maps the drawable's intrinsic bounds through the image matrix, giving the bitmap's
     * on-screen rectangle in the view's coordinates. The view must hold a drawable.
     */
    protected static RectF getBitmapRect(ImageView iv) {
        Matrix m = iv.getImageMatrix();
        RectF rect = new RectF(0, 0, iv.getDrawable().getIntrinsicWidth(), iv.getDrawable()
                .getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
    }

    /**
     * This stores the catalog, folder and pager in static fields that setBitmap, setComboBitmap
     * and Dwn_image read. It must run before any of them.
     */
    public static void verifyCurrentPager(int currentPager, Catalog catalog, File folderKta) {
        target = catalog;
        catalogType = target.getCatalogInfo().getCatalogType();
        firstPage = target.getCatalogInfo().getFirstPage();
        current_pager = currentPager;
        folder = folderKta;

        if (!target.getIsInFavoritesList()) {
            // A single download task is kept. Any earlier one is cancelled before the counters are
            // reset for the new pager.
            if (dwn_imageTask != null) {
                dwn_imageTask.cancel(true);
                dwn_imageTask = null;
            }
            iterator = 0;
            j = current_pager;
            row = -1;
            column = 0;

            dwn_imageTask = new Dwn_image();

            // execute() runs tasks one after another from API 11 on, so newer devices get the
            // thread pool explicitly to keep this task from queuing behind other AsyncTasks.
            // executeOnExecutor does not exist at API 10 and below, where execute() already uses a
            // pool.
            if (Build.VERSION.SDK_INT <= 10) {
                dwn_imageTask.execute(target.getContext());
            } else {
                dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        target.getContext());
            }
        } else {
            // Favourite catalogs fill the current pager and its neighbours directly on this
            // thread. The window is clamped to 1..pagers size, so pager 1 loads pagers 1 and 2.
            int start = current_pager, end = current_pager;

            if (current_pager > 1)
                start = current_pager - 1;
            if (current_pager < target.getPagers().size())
                end = current_pager + 1;

            for (int j=start; j <= end; j++) {
                // Pagers are children placed after all single pages, and j is 1-based. Pager j is
                // therefore child pages.size() + j - 1.
                int nrDiapoPages =
                        ((DiaporamaPager) target.getChildAt(target.getPages().size() +
                                j - 1))
                                .getNrDiapoPages();
                for (int i=0; i<=nrDiapoPages-1;  i++) {
                    // Only empty slots are filled, so a slot that already shows a bitmap keeps it
                    // and gets no second label.
                    if (((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
                            (target.getPages().size() + j - 1))
                            .getChildAt(i))
                            .getChildAt(0))
                            .getDrawable() == null) {
                        setBitmap(((DiaporamaPage) ((DiaporamaPager) target.getChildAt
                                (target.getPages().size() + j - 1))
                                .getChildAt(i)).getPageNr()+firstPage, i, j);

                        int finWidth = (int) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
                                (target.getPages().size() + j - 1))
                                .getChildAt(i))
                                .getObjectWidth();

                        TextView txtView = new TextView(((DiaporamaPager) target.getChildAt
                                (target.getPages().size() + j - 1)).getContext());

                        // The label is half the page width and starts a quarter in, so it is
                        // centred horizontally. Its top sits marginDiapo above the page bottom and
                        // it is 2 * marginDiapo tall, so it straddles that edge.
                        int tvXPos = (int) ((((DiaporamaPage) ((DiaporamaPager) target
                                .getChildAt
                                (target.getPages().size() + j - 1))
                                .getChildAt(i))
                                .getXPos()) + finWidth/4);

                        float yPos = ((DiaporamaPage) ((DiaporamaPager) target
                                .getChildAt
                                (target.getPages().size() + j - 1))
                                .getChildAt(i)).getYPos();

                        int tvYPos = (int) ((((DiaporamaPager) target.getChildAt
                                (target.getPages().size() + j - 1))
                                .getChildAt(i)).getHeight() +
                                yPos -
                                target.getCatalogInfo().getMarginDiapo());

                        // The view is measured and laid out by hand so it gets these bounds when
                        // added to the pager.
                        txtView.measure(View.MeasureSpec.makeMeasureSpec(finWidth/2, View
                                .MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(target.getCatalogInfo()
                                                .getMarginDiapo() * 2, View
                                                .MeasureSpec.EXACTLY));

                        txtView.layout (tvXPos, tvYPos, tvXPos + finWidth/2, tvYPos + target
                                .getCatalogInfo()
                                .getMarginDiapo() * 2);

                        txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                        txtView.setTextColor(Color.WHITE);

                        txtView.setTextSize(14);

                        txtView.setBackgroundDrawable(target.getChildAt
                                (target.getPages().size() + j - 1)
                                .getContext()
                                .getResources().getDrawable(R.drawable.round_corners_background));

                        int offset = target.getCatalogInfo().getOffset();

                        int current_diapo_page = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
                                (target.getPages().size() + j - 1))
                                .getChildAt(i)).getPageNr();

                        // This is the printed page number shown on the label. With firstPage 0,
                        // offset 2 and page index 3 the label reads "2". Pages whose result is not
                        // above firstPage get no label.
                        int actual_page = firstPage+current_diapo_page+1-offset;

                        String actual_page_string = "";

                        if (actual_page > (firstPage)) {
                            actual_page_string = actual_page+"";
                        }

                        if (!"".equals(actual_page_string)) {
                            ((DiaporamaPager) target.getChildAt(target.getPages().size() + j - 1)).addView(txtView);

                            txtView.setText(""+actual_page_string);
                        }
                    }
                }
            }
        }
    }

    public static void setBitmap (int pageNr, int pos, int current_pager) {
        try {
            String formatedi;
            // File names are the 1-based page number padded to four digits. pageNr 4 gives "0005".
            // Locale.US keeps the digits ASCII whatever the device locale is.
            formatedi = String.format(Locale.US, "%04d", (pageNr + 1));
            // The last page in orientation 2 is named after its spread rather than its own number.
            // With firstPage 0 and pageNr 9 this gives "0018" instead of "0010".
            if (target.getOrientation() == 2 &&
                    pageNr == target.getPages().size() + firstPage-1 &&
                    pageNr != (0+firstPage))
                formatedi = String.format(Locale.US, "%04d",
                        (2 * (pageNr - firstPage) + firstPage));
            // Catalogs of type doublePageWithDoublePageStart shift that last-page file name by one
            // more. With firstPage 0 and pageNr 9 this gives "0019".
            if (target.getOrientation() == 2 &&
                    pageNr == target.getPages().size() + firstPage-1 &&
                    pageNr != (0+firstPage) &&
                    "doublePageWithDoublePageStart".equals(target.getCatalogInfo()
                            .getCatalogType()))
                formatedi = String.format(Locale.US, "%04d",
                        (2 * (pageNr - firstPage) + firstPage + 1));
            final File f = new File(folder.getPath(), formatedi + target.getCatalogInfo()
                    .getImgDiapoExtension());

            ((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
                    (target.getPages().size() + current_pager -1)).getChildAt(pos)).getChildAt(0))
                    .setImageBitmap(CatalogFragment
                            .loadFromUri(f, api_level, memory_class));
            CatalogFragment.bitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setComboBitmap (int pageNr, int pos, int current_pager) {
        try {
            // The combined image joins page file 2 * (pageNr - firstPage) + firstPage with the
            // file after it. With firstPage 0 and pageNr 3 these are "0006" and "0007". The
            // doublePageWithDoublePageStart type shifts both by one, to "0007" and "0008".
            String formatedi = String.format(Locale.US, "%04d",
                    (2 * (pageNr - firstPage) + firstPage));
            if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo()
                    .getCatalogType()))
                formatedi = String.format(Locale.US, "%04d",
                    (2 * (pageNr - firstPage) + firstPage + 1));
            final File f = new File(folder.getPath(), formatedi + target.getCatalogInfo()
                    .getImgDiapoExtension());
            final Bitmap left = CatalogFragment.loadFromUri(f, api_level, memory_class);
            formatedi = String.format(Locale.US, "%04d",
                    (2 * (pageNr - firstPage) + firstPage + 1));
            if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo()
                    .getCatalogType()))
                formatedi = String.format(Locale.US, "%04d",
                        (2 * (pageNr - firstPage) + firstPage + 1 + 1));
            final File f1 = new File(folder.getPath(), formatedi + target.getCatalogInfo()
                    .getImgDiapoExtension());
            final Bitmap right = CatalogFragment.loadFromUri(f1, api_level, memory_class);
            ((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
                    (target.getPages().size() + current_pager -1)).getChildAt(pos)).getChildAt(0))
                    .setImageBitmap(CatalogFragment.combineImages(left, right, api_level,
                            memory_class));
            CatalogFragment.bitmap = null;
            CatalogFragment.combo = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startAction() {
        LogUtils.LOGD ("FileManager", "true");

        String path = paramsObject.get("path");

        // current_page must be present and numeric, or parseInt throws.
        int current_page = Integer.parseInt(paramsObject.get("current_page"));

        // A copy is made so the caller's map keeps its values while follow-up actions receive
        // first_time "false".
        Map<String, String> paramsObjectCopy = new HashMap<>();
        paramsObjectCopy.putAll(paramsObject);
        paramsObjectCopy.put("first_time", "false");

        if (paramsObjectCopy.get("fromGoToPage") != null)
            actions = ActionManager.getInstance().getAction("goToPage", null, null,
                    target.getInternalId(), "goToPage", false, paramsObjectCopy);

        // When both flags are present, the goBackFromDiapoPage action replaces the goToPage one.
        if (paramsObjectCopy.get("fromGoBackFromDiapoPage") != null)
            actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null,
                    (AbstractContainer) getInitiatorObject(),
                    target.getInternalId(), "goBackFromDiapoPage", false, paramsObjectCopy);

        dwndOnlyCurrentPage = paramsObjectCopy.get("dwndOnlyCurrentPage");

        verifyCurrentPage(path, current_page, "n");
    }

    public void end() {
        LogUtils.LOGD ("FileManager", "end and clear action");

        endAndClearAction();
    }

    public static class Dwn_image extends AsyncTask<Context, Integer, Void> {

        File f;
        CatalogInfo catalogInfo;

        @Override
        protected void onPreExecute() {
            // The catalog info is read here on the UI thread before the background work starts.
            catalogInfo = target.getCatalogInfo();
        }

        @Override
        protected Void doInBackground(Context... contexts) {
            // Each child is checked before the casts, because the pager or the slot at iterator
            // may not exist.
            if (target != null &&
                    target.getChildAt(target.getPages().size() + j - 1) != null &&
                    ((DiaporamaPager) target.getChildAt(target.getPages().size() + j -
                            1))
                            .getChildAt(iterator) != null) {

                int pageNr = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt
                        (target.getPages().size() + j - 1))
                        .getChildAt(iterator)).getPageNr() + firstPage;

                // One file is fetched for orientation 1, for the last page of an even-count
                // catalog not starting on a double page, for the last page of an odd-count catalog
                // starting on a double page, and for the first page of a catalog that does not
                // start on a double page. Every other page is built from two files.
                if (target.getOrientation() == 1 || (pageNr == target.getPages().size() + firstPage - 1 &&
                        pageNr != (0+firstPage) &&
                        !"doublePageWithDoublePageStart".equals(catalogInfo.getCatalogType()) &&
                        catalogInfo.getPagesNr()%2 == 0) ||
                        (pageNr == target.getPages().size() + firstPage - 1 &&
                                pageNr != (0+firstPage) &&
                                "doublePageWithDoublePageStart".equals(catalogInfo.getCatalogType()) &&
                                catalogInfo.getPagesNr()%2 == 1) ||
                        (pageNr == 0+firstPage &&
                                !"doublePageWithDoublePageStart".equals(catalogInfo.getCatalogType()))) {
                    String formatedi;

                    formatedi = String.format(Locale.US, "%04d", (pageNr + 1));

                    if (pageNr == target.getPages().size() + firstPage - 1 &&
                            target.getOrientation() == 2) {
                        formatedi = String.format(Locale.US, "%04d",
                                (2 * (pageNr-firstPage) + firstPage));

                        if ("doublePageWithDoublePageStart".equals(catalogInfo
                                .getCatalogType()))
                            formatedi = String.format(Locale.US, "%04d",
                                    (2 * (pageNr-firstPage) + firstPage + 1));
                    }

                    f = new File(folder.getPath(), formatedi + catalogInfo
                            .getImgDiapoExtension());

                    // A missing or zero-length file counts as not downloaded. Skipping URLs
                    // already listed in getInProgress keeps the same image from being fetched
                    // twice.
                    if (!f.isFile() || f.length() == 0) {
                        if (!target.getInProgress().contains(catalogInfo.getKtaUrl() +
                                catalogInfo.getDataUrl() +
                                formatedi +
                                catalogInfo.getImgDiapoExtension())) {
                            LogUtils.LOGD ("FileManager", "1 - download file for diapo pager " + f.getName
                                    () + " dwnd task id " + dwn_imageTask);

                            CatalogFragment.downloadFile(f, folder.getPath(), target,
                                    catalogInfo.getKtaUrl() +
                                            catalogInfo.getDataUrl() +
                                            formatedi +
                                            catalogInfo.getImgDiapoExtension(), f.getPath());
                        }
                    }
                } else {
                    String formatediLeft, formatediRight;

                    formatediLeft = String.format(Locale.US, "%04d",
                            (2 * (pageNr - firstPage) + firstPage));
                    formatediRight = String.format(Locale.US, "%04d",
                            (2 * (pageNr - firstPage) + firstPage + 1));

                    if ("doublePageWithDoublePageStart".equals(catalogInfo
                            .getCatalogType()))
                        formatediLeft = String.format(Locale.US, "%04d",
                                (2 * (pageNr - firstPage) + firstPage + 1 + 1));

                    File f1 = new File(folder.getPath(), formatediLeft + catalogInfo
                            .getImgDiapoExtension());
                    File f2 = new File(folder.getPath(), formatediRight + catalogInfo
                            .getImgDiapoExtension());

                    if (!f1.isFile() || f1.length() == 0) {
                        if (!target.getInProgress().contains(catalogInfo.getKtaUrl() +
                                catalogInfo.getDataUrl() +
                                formatediLeft +
                                catalogInfo.getImgDiapoExtension())) {
                            LogUtils.LOGD ("FileManager", "2 - download file for diapo pager " + f1
                                    .getName());
                            CatalogFragment.downloadFile(f1, folder.getPath(), target,
                                    catalogInfo.getKtaUrl() +
                                            catalogInfo.getDataUrl() +
                                            formatediLeft +
                                            catalogInfo.getImgDiapoExtension(), f1.getPath());
                        }
                    }
                    if (!f2.isFile() || f2.length() == 0) {
                        if (!target.getInProgress().contains(catalogInfo.getKtaUrl() +
                                catalogInfo.getDataUrl() +
                                formatediRight +
                                catalogInfo.getImgDiapoExtension())) {
                            LogUtils.LOGD ("FileManager", "3 - download file for diapo pager " + f2
                                    .getName());
                            CatalogFragment.downloadFile(f2, folder.getPath(), target,
                                    catalogInfo.getKtaUrl() +
                                            catalogInfo.getDataUrl() +
                                            formatediRight +
                                            catalogInfo.getImgDiapoExtension(), f2.getPath());
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... y) {
            ((Activity) target.getContext()).setProgress(y[0]);
        }

        @Override
        protected void onCancelled() {

        }
    }
}
