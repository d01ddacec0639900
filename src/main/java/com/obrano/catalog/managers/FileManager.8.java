package com.obrano.catalog.managers;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.actions.AbstractAction;
import com.obrano.catalog.hotspotsAndMaps.HotspotObject;
import com.obrano.catalog.hotspotsAndMaps.MapObject;
import com.obrano.catalog.hotspotsAndMaps.PageFromXml;
import com.obrano.catalog.hotspotsAndMaps.PageHandler;
import com.obrano.catalog.hotspotsAndMaps.RefObject;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.CatalogInfo;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Locale;

/**
 * folderPath, target and firstPage are shared by all tasks and must be set before a task runs.
 * firstPage is the page number stored at index 0 of target's pages.
 */
public class FileManager extends AbstractAction {

    static String folderPath;
    static Catalog target;
    static File f;
    static int firstPage = 0;
    /**
     * ASYNC TASK DWN HOTSPOTS AND MAPS
     */
    public static class DwnHotspotsAndMaps extends AsyncTask<Integer, Integer, Void> {

        PageFromXml pageFromXml = new PageFromXml();
        String url_xml_hotspot;
        File f;
        /**
         * page collects only the hotspots and maps kept for this page, while pageFromXml holds
         * everything parsed from the file.
         */
        PageFromXml page = new PageFromXml();
        int auxOrientation;
        // Height,Width obtained from actual resource file
        int pagesrcWidth;
        int pagesrcHeight;
        Page currentPage;
        CatalogInfo catalogInfo;
        int pageNr;

        // position and size of the hotspot or map currently processed
        float width;
        float height;
        float posX;
        float posY;
        @Override
        protected void onPreExecute() {
            // Snapshots the orientation on the UI thread so onPostExecute can tell whether it
            // changed during the download.
            auxOrientation = target.getOrientation();
            catalogInfo = target.getCatalogInfo();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            pageNr= params[0];
            // The pages list is indexed from 0 while pageNr counts from firstPage. If the index is
            // past the end, currentPage stays null and the task does nothing.
            if(target.getPages().size()> pageNr-firstPage)
                currentPage = target.getPages().get(pageNr-firstPage);
            if (currentPage != null) {
                LogUtils.LOGD("FileManager", "load hotspots and maps for page " +currentPage.getPageNr());
                String formatedi ;

                /**
                 * If the catalog is portrait
                 */
                if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    /*
                     * If the page is even, the hotspot file are taken from the url with the same number of the page
                     * If the page is odd, the hotspot file are taken from the url with the following number of the page
                     */
                    if (pageNr % 2 == 0) {
                        // In portrait, pages are paired and each pair shares one file named after
                        // its even page. For example, pageNr 3 and pageNr 4 both use "0004". %04d
                        // pads to at least four digits, so 7 gives "0007" and 12345 stays "12345".
                        url_xml_hotspot = catalogInfo.getKtaUrl() + catalogInfo.getDataUrl() + String.format(Locale.US, "%04d", pageNr) + catalogInfo.getHotspotsAndMapsExtension();
                        formatedi = String.format(Locale.US, "%04d", pageNr);


                    } else {
                        url_xml_hotspot = catalogInfo.getKtaUrl() + catalogInfo.getDataUrl() + String.format(Locale.US, "%04d", pageNr + 1) + catalogInfo.getHotspotsAndMapsExtension();
                        formatedi = String.format(Locale.US, "%04d", pageNr + 1);

                    }
                } else {
                    /**
                     * If the catalog is landscape the file number is derived from the double page index (index*2);
                     * double page start catalogs and single page catalogs on odd pages use the following number
                     */
                        url_xml_hotspot = catalogInfo.getKtaUrl() + catalogInfo.getDataUrl() + String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage) + catalogInfo.getHotspotsAndMapsExtension();
                        formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage );
                    // In landscape each page is a spread, so the file number is (pageNr -
                    // firstPage) * 2 + firstPage. With firstPage 1 and pageNr 3 that gives 5.
                    // Double-page-start catalogs, and single-page catalogs on an odd pageNr, use
                    // the next number, here 6.
                    if ("doublePageWithDoublePageStart".equals(catalogInfo.getCatalogType()) || (catalogInfo.getPagesNr() == 1 && pageNr % 2 == 1)) {
                        url_xml_hotspot = catalogInfo.getKtaUrl() + catalogInfo.getDataUrl() + String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage + 1) + catalogInfo.getHotspotsAndMapsExtension();
                        formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage + 1 );
                    }
                }
                LogUtils.LOGD("FileManager", "url xml hotspot" + url_xml_hotspot);
                // Polls every 50 ms while another task is downloading the same URL, so that two
                // tasks do not write the same file. An interrupt is only logged and the polling
                // goes on.
                while (target.getInProgress().contains(url_xml_hotspot)) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The local name uses the same padded number as the URL, so both portrait pages of
                // a pair find the same file on disk.
                f = new File(folderPath, formatedi + catalogInfo.getHotspotsAndMapsExtension());
                String to = f.getPath();

                /**
                 * download the hotspot file if it doesn't exist or is empty
                 * and it is not already in progress
                 */
                if ((!f.isFile() || f.length() == 0) && !target.getInProgress().contains(url_xml_hotspot)) {
                    // A missing or zero-length file is downloaded. The in-progress check is
                    // repeated because another task may have started the same URL after the wait
                    // ended.
                    CatalogFragment.downloadFile(f, folderPath, target, url_xml_hotspot, to);
                }

            }

            return null;


        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the UI thread, which is why parsing and all view work happen here rather than in
         * doInBackground.
         */
        @Override
        protected void onPostExecute(Void avoid) {
            // The result is applied only if the orientation captured in onPreExecute still holds,
            // the activity is not finishing and the index is still inside the pages list.
            // Otherwise the downloaded file was chosen for the other layout, and nothing is added.
            if (auxOrientation == target.getOrientation() && currentPage != null && !((Activity)target.getContext()).isFinishing() && target.getPages().size()> pageNr-firstPage )
            {
                // Items are placed only once the page image, the first child of the page's first
                // child, has a drawable. The casts require a NormalPage laid out that way.
                if(((ImageView)(((NormalPage)target.getPages().get(pageNr - firstPage) ).getChildAt(0)).getChildAt(0)).getDrawable() != null) {
                    InputStream input = null;
                    try {
                        // If the file cannot be opened, input stays null and pageFromXml keeps the
                        // instance created with the task.
                        input = f.toURL().openStream();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (null != input) {
                        pageFromXml = PageHandler.parse(input, target.getContext());
                    }

                    if (pageFromXml != null) {
                        // Positions in the file span two pages side by side. An x beyond
                        // pagesrcWidth lies on the right-hand page and is shifted back by that
                        // width.
                        pagesrcWidth = calculatePageSrcWidth(pageFromXml);
                        pagesrcHeight = calculatePageSrcHeight(pageFromXml);
                        for (HotspotObject hotspot : pageFromXml.getListHotspot()) {

                            // Resolves each hotspot reference by id against the file's shared ref
                            // list, copying type, url and infos. Maps below also copy the video.
                            for (RefObject hotspot_ref : hotspot.getListRefHotspot()) {
                                for (RefObject ref : pageFromXml.getListRef()) {
                                    if (ref.getId().equals(hotspot_ref.getId())) {
                                        hotspot_ref.setType(ref.getType());
                                        hotspot_ref.setUrl(ref.getUrl());
                                        hotspot_ref.setInfos(ref.getInfos());
                                    }
                                }


                            }
                            // pos holds "x|y". A malformed number throws NumberFormatException and
                            // fewer than two parts throws ArrayIndexOutOfBoundsException; neither
                            // is caught here.
                            String coord[] = hotspot.getPos().split("\\|");
                            posX = Float.parseFloat(coord[0]);
                            posY = Float.parseFloat(coord[1]);
                            // The hotspot size is a fixed 30 dp in pixels, for example 60 px at
                            // density 2.0. Unlike maps, it is not scaled by rapport below.
                            width = 30 * target.getContext().getResources().getDisplayMetrics().density;
                            height = 30 * target.getContext().getResources().getDisplayMetrics().density;
                            hotspot.setHotspotXPos(Math.round((posX)));
                            hotspot.setHotspotYPos(Math.round((posY)));
                            hotspot.setHotspotHeight(Math.round((height)));
                            hotspot.setHotspotWidth(Math.round((width)));
                            /**
                             * If orientation is portrait and the page is even, a hotspot is added to the page only if its position on axis x > the width of the page (pagesrcWidth), shifted back by that width
                             * If orientation is portrait and the page is odd, a hotspot is added to the page only if its position on axis x < the width of the page (pagesrcWidth)
                             * If orientation is landscape hotspots are added to the correct page by checking the page position, the catalog type and the position on the x axis
                             */
                            if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                // Even portrait pages take the right half, shifted back by
                                // pagesrcWidth. With pagesrcWidth 600, x 750 becomes 150. Odd
                                // pages take the left half. An x exactly equal to pagesrcWidth
                                // matches neither branch.
                                if (Float.parseFloat(coord[0]) > pagesrcWidth && (pageNr % 2 == 0)) {

                                    posX = posX - pagesrcWidth;
                                    hotspot.setHotspotXPos(Math.round(posX));
                                    page.addToHotspotList(hotspot);
                                } else if (pageNr % 2 == 1 && Float.parseFloat(coord[0]) < pagesrcWidth) {
                                    page.addToHotspotList(hotspot);
                                }
                            } else {
                                // The landscape first page of a catalog without a double-page
                                // start keeps only the right half of its file. The last page keeps
                                // only the left half.
                                if (pageNr == firstPage+0 && Float.parseFloat(coord[0]) > pagesrcWidth && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
                                    posX = posX - pagesrcWidth;
                                    hotspot.setHotspotXPos(Math.round(posX));
                                    page.addToHotspotList(hotspot);
                                } else if (pageNr == (target.getPages().size() - 1) + firstPage && Float.parseFloat(coord[0]) < pagesrcWidth && (!"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) || ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr()%2 == 1)) && pageNr != firstPage + 0) {
                                    hotspot.setHotspotXPos(Math.round(posX));
                                    page.addToHotspotList(hotspot);
                                } else if (pageNr != firstPage + 0 && pageNr != (target.getPages().size() - 1) + firstPage || (pageNr == firstPage + 0 && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) || (pageNr == (target.getPages().size() - 1) + firstPage && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr()%2 == 0)) {
                                    page.addToHotspotList(hotspot);
                                } else if (pageNr == firstPage + 0 && Float.parseFloat(coord[0]) < pagesrcWidth && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr() == 1 && pageNr % 2 == 1){
                                   page.addToHotspotList(hotspot);
                               }
                            }


                        }
                        for (MapObject map : pageFromXml.getListMaps()) {

                            for (RefObject map_ref : map.getListRefMap()) {
                                for (RefObject ref : pageFromXml.getListRef()) {
                                    if (ref.getId().equals(map_ref.getId())) {
                                        map_ref.setType(ref.getType());
                                        map_ref.setUrl(ref.getUrl());
                                        map_ref.setInfos(ref.getInfos());
                                        map_ref.setVideo(ref.getVideo());
                                    }
                                }

                            }
                            map.setMapStyle(target.getCatalogInfo().getAnimMaps());
                            // rec holds "x|y|width|height" in source units, so a map's size comes
                            // from the file and is scaled by rapport.
                            String coord[] = map.getRec().split("\\|");
                            posX = Float.parseFloat(coord[0]);
                            posY = Float.parseFloat(coord[1]);
                            width = Float.parseFloat(coord[2]);
                            height = Float.parseFloat(coord[3]);
                            map.setMapXPos(Math.round(posX));
                            map.setMapYPos(Math.round(posY));
                            map.setMapHeight(Math.round(height));
                            map.setMapWidth(Math.round(width));
                            /** 
                             * If orientation is portrait, a map crossing the page border (pagesrcWidth) is cut: odd pages keep the part before the border, even pages the part after it
                             * Otherwise even pages take the maps with position on axis x > pagesrcWidth, shifted back by that width, and odd pages those with position < pagesrcWidth
                             */
                            if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {

                               // A map crossing the border is cut in two. With pagesrcWidth 600, x
                               // 550 and width 100, the odd page keeps x 550 with width 50, and
                               // the even page gets x 0 with width 550 + 100 - 600 = 50.
                               if (posX + width > pagesrcWidth && posX < pagesrcWidth) {
                                    if (pageNr % 2 == 1) {

                                        map.setMapWidth(pagesrcWidth - Math.round(posX));
                                        page.addToMapList(map);

                                    } else {

                                        map.setMapXPos(0);
                                        map.setMapWidth(Math.round(posX) + Math.round(width) - pagesrcWidth);
                                        page.addToMapList(map);

                                    }
                                } else if (Float.parseFloat(coord[0]) > pagesrcWidth && (pageNr % 2 == 0)) {
                                    posX = posX - pagesrcWidth;
                                    map.setMapXPos(Math.round(posX));
                                    page.addToMapList(map);
                                } else if (pageNr % 2 == 1 && Float.parseFloat(coord[0]) < pagesrcWidth) {
                                    page.addToMapList(map);
                                }
                            } else {

                                if (pageNr == firstPage+0 && Float.parseFloat(coord[0]) > pagesrcWidth && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
                                    posX = posX - pagesrcWidth;
                                    map.setMapXPos(Math.round(posX));
                                    page.addToMapList(map);
                                } else if (pageNr == (target.getPages().size() - 1) + firstPage && Float.parseFloat(coord[0]) < pagesrcWidth && (!"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) || ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr()%2 == 1)) && pageNr != firstPage + 0) {
                                    map.setMapXPos(Math.round(posX));
                                    page.addToMapList(map);

                                } else if (pageNr != firstPage + 0 && pageNr != (target.getPages().size() - 1) + firstPage || (pageNr == firstPage + 0 && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) || (pageNr == (target.getPages().size() - 1) + firstPage && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr()%2 == 0)) {
                                    page.addToMapList(map);

                                } else if(pageNr == firstPage + 0 && Float.parseFloat(coord[0]) < pagesrcWidth && !"doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()) && target.getCatalogInfo().getPagesNr() == 1 && pageNr % 2 == 1){
                                    page.addToMapList(map);

                                }
                            }
                        }

                    }

                    float rapport;

                    // The results are read as left, top, page width, page height and rapport.
                    // Source coordinates are multiplied by rapport, and left/top are added at
                    // layout. For example, x 150 at rapport 0.5 is laid out at left + 75.
                    float[] results =  calculatePageRapport(currentPage,pagesrcHeight, true, null);
                    float left = results[0];
                    float top  = results[1];
                    float currentPageWidth = results[2];
                    float currentPageHeight = results[3];
                    rapport = results[4];

                    if (page.getListMaps() != null) {
                        int pageListMapsSize=page.getListMaps().size();
                        for (int i = 0; i < pageListMapsSize; i++) {

                            MapObject mapItem = page.getListMaps().get(i);
                            if (null != target.getCatalogInfo().getPage0()) {
                                if (currentPage.getPageNr() + firstPage == firstPage + 0) {
                                    float posX = (page.getListMaps().get(i)).getMapXPos() * rapport + currentPageWidth / 2;

                                } else if (currentPage.getPageNr() + firstPage >= target.getCatalogInfo().getPagesNr() / 2 + firstPage) {
                                    float posX = (page.getListMaps().get(i)).getMapXPos() * rapport;
                                }
                            }
                            mapItem.setXPos("" + Math.round((((MapObject) page.getListMaps().get(i)).getMapXPos()) * rapport));
                            mapItem.setYPos("" + Math.round((((MapObject) page.getListMaps().get(i)).getMapYPos()) * rapport));

                            mapItem.setObjectSize("" + Math.round(((MapObject) page.getListMaps().get(i)).getMapWidth() * rapport), "" + Math.round(((MapObject) page.getListMaps().get(i)).getMapHeight() * rapport));

                            mapItem.setParentSize((int) currentPageWidth, (int) currentPageHeight);
                            mapItem.layout(Math.round(mapItem.getXPos() + left), Math.round(mapItem.getYPos() + top), Math.round(mapItem.getXPos() + left + mapItem.getObjectWidth()), Math.round(mapItem.getYPos() + top + mapItem.getObjectHeight()));

                            if (target.getIsInDiapoMode()) {
                                mapItem.setVisibility(View.GONE);
                            }
                            // Items are still added in diapo mode, and on the page shown in zoom
                            // mode, but hidden.
                            if (target.getIsInZoomMode() && pageNr - firstPage == target.getCurrentPage()) {
                                mapItem.setVisibility(View.GONE);
                            }

                            // Maps with no references are not added to the page, while hotspots
                            // always are.
                            if (mapItem.getListRefMap().size() != 0) {
                                currentPage.addChild(mapItem);
                            }

                        }

                    }
                    if (page.getListMaps().size() == 0) {
                        LogUtils.LOGD("FileManager", " no maps ");

                    } else {
                        LogUtils.LOGD("FileManager", "maps no "+page.getListMaps().size());
                    }

                    if (page.getListHotspot() != null) {
                        int pageListHotspotSize=page.getListHotspot().size();
                        for (int i = 0; i < pageListHotspotSize; i++) {

                            HotspotObject hotspotItem = page.getListHotspot().get(i);
                            if (target.getCatalogInfo().getPage0() != null) {
                                if (currentPage.getPageNr() + firstPage == firstPage + 0) {
                                    float posX = (page.getListHotspot().get(i)).getHotspotXPos() * rapport + currentPageWidth / 2;

                                } else if (currentPage.getPageNr() + firstPage >= target.getCatalogInfo().getPagesNr() / 2 + firstPage) {
                                    float posX = (page.getListHotspot().get(i)).getHotspotXPos() * rapport;
                                }

                            }
                            hotspotItem.setXPos(("" + Math.round(((HotspotObject) page.getListHotspot().get(i)).getHotspotXPos() * rapport)));
                            hotspotItem.setYPos(("" + Math.round(((HotspotObject) page.getListHotspot().get(i)).getHotspotYPos() * rapport)));

                            hotspotItem.setObjectSize("" + Math.round(((HotspotObject) page.getListHotspot().get(i)).getHotspotWidth()), "" + Math.round(((HotspotObject) page.getListHotspot().get(i)).getHotspotHeight()));
                            /**
                             * Keeps the hotspot inside the page bounds
                             */
                            if (hotspotItem.getXPos() + hotspotItem.getObjectWidth() > currentPageWidth) {
                                float xPos = hotspotItem.getXPos() - (hotspotItem.getXPos() + hotspotItem.getObjectWidth() - currentPageWidth);
                                hotspotItem.setXPos(("" + Math.round(xPos)));
                            }
                            if (hotspotItem.getYPos() + hotspotItem.getObjectHeight() > currentPageHeight) {
                                float yPos = hotspotItem.getYPos() - (hotspotItem.getYPos() + hotspotItem.getObjectHeight() - currentPageHeight);
                                hotspotItem.setYPos("" + Math.round(yPos));
                            }
                            hotspotItem.setParentSize((int) currentPageWidth, (int) currentPageHeight);
                            hotspotItem.layout(Math.round(hotspotItem.getXPos() + left), Math.round((hotspotItem.getYPos() + top)), Math.round(hotspotItem.getXPos() + left + hotspotItem.getObjectWidth()), Math.round((hotspotItem.getYPos() + top + hotspotItem.getObjectHeight())));
                            if (target.getIsInDiapoMode()) {
                                hotspotItem.setVisibility(View.GONE);
                            }
                            if (target.getIsInZoomMode() && pageNr - firstPage == target.getCurrentPage()) {
                                hotspotItem.setVisibility(View.GONE);
                            }

                            currentPage.addChild(hotspotItem);

                            // Only visible hotspots get the fade animation, and only when the
                            // catalog flag is exactly "true".
                            if (hotspotItem.getVisibility() == View.VISIBLE && "true".equals(target.getCatalogInfo().getAnimHotspots())) {
                                Animation myFadeInAnimation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_in_infinite);
                                hotspotItem.startAnimation(myFadeInAnimation);
                            }
                        }
                    }

                    if (page.getListHotspot().size() == 0) {
                        LogUtils.LOGD("FileManager", " no hotspots ");
                    }

                    // Redraws the page with the children added above.
                    currentPage.invalidate();

                }
            }

        }
    }
}
