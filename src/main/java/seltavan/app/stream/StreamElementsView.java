/*
 * Shows up to two attachment links of a stream item plus a hint that more exist, fetching the
 * links page by page from the course service. setStreamElements picks the bulletin or the
 * notification path. Each path resets the child views, allocates a new pagination holder, sets
 * visibility from the item's count, and starts a fetch at page 0 with pages of 100. Each response
 * callback checks that its holder is still the current one, appends the page and requests the
 * next, and hands the full list to gotListOfElementLinks once an empty page arrives. The holder
 * field is the shared state that ties callbacks to the item they were started for.
 */
package seltavan.app.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltavan.R;

import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.EntityListOfElementLink;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;

import java.util.ArrayList;

public class StreamElementsView extends LinearLayout {

    @BindView(R.id.landscape_element_link_view1)
    LandscapeElementLinkView landscapeElementLinkView1;
    @BindView(R.id.landscape_element_link_view2)
    LandscapeElementLinkView landscapeElementLinkView2;

    @BindView(R.id.landscape_element_link_view3_hint)
    View landscapeElementLinkView3Hint;

    @BindView(R.id.portrait_element_link_view_scrollview)
    HorizontalScrollView portraitElementLinkViewScrollView;
    @BindView(R.id.portrait_element_link_view_layout)
    LinearLayout portraitElementLinkViewLayout;

    /**
     * The identity of this list marks the current fetch. Callbacks compare against it with !=
     * rather than equals, so a new empty holder never matches an older one, even when both hold
     * the same links.
     */
    private ArrayList<ElementLink> elementLinksPaginationHolder;
    /**
     * Item last passed to setStreamElements; gotListOfElementLinks reads its location type and id.
     */
    StreamItemV2 streamItemV2;

    public StreamElementsView(Context context) {
        super(context);
        init();
    }

    public StreamElementsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StreamElementsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor: inflates the layout into this view, binds the fields, then
     * hides both link views and the hint so nothing shows until a count is set.
     */
    private void init() {
        inflate(getContext(), R.layout.stream_elements_view, this);
        ButterKnife.bind(this);
        landscapeElementLinkView1.setVisibility(GONE);
        landscapeElementLinkView1.resetViews();
        landscapeElementLinkView2.setVisibility(GONE);
        landscapeElementLinkView2.resetViews();
        landscapeElementLinkView3Hint.setVisibility(GONE);
    }

    /**
     * Stores the item before either path starts, so the link list built later is stamped with this
     * item's location.
     */
    public void setStreamElements(StreamItemV2 streamItemV2) {
        this.streamItemV2 = streamItemV2;
        if (streamItemV2.getLightBulletin() == null) {
            // this is a regular notification with 0-n attachments
            setNotificationElementLinks(streamItemV2);
        } else {
            // this is a LightBulletin notification
            setLightBulletinElementLinks(streamItemV2.getLightBulletin());
        }
    }

    /**
     * The count decides the layout before any data arrives: 1 shows the first link view, 2 shows
     * both, and 3 or more shows both plus the hint. A count of 0 or less shows nothing, starts no
     * fetch, and leaves this view's own visibility as it was.
     */
    public void setLightBulletinElementLinks(LightBulletin lightBulletin) {

        // A fresh holder is allocated before each fetch. Answers to an earlier fetch, which still
        // hold the old list, are dropped.
        resetViewsAndPaginationHolder();

        // decide which views should be visible
        if (lightBulletin.getResourcesCount() > 0) {
            if (lightBulletin.getResourcesCount() == 1) {
                landscapeElementLinkView1.setVisibility(VISIBLE);
            } else if (lightBulletin.getResourcesCount() == 2) {
                landscapeElementLinkView1.setVisibility(VISIBLE);
                landscapeElementLinkView2.setVisibility(VISIBLE);
            } else {
                // lightBulletin.getResourcesCount() > 2
                landscapeElementLinkView1.setVisibility(VISIBLE);
                landscapeElementLinkView2.setVisibility(VISIBLE);
                landscapeElementLinkView3Hint.setVisibility(VISIBLE);
            }
            setVisibility(VISIBLE);
            this.setVisibility(VISIBLE);
            this.setFocusable(true);

            // Starts at page 0 with the new holder, so every later page lands in the list this
            // call owns.
            getLightBulletinElementLinks(lightBulletin.getLightBulletinId(), elementLinksPaginationHolder, 0);
        }

    }

    /**
     * Same visibility rules as the bulletin path, keyed on the notification's element count; for
     * example, 5 elements shows both link views and the hint.
     */
    private void setNotificationElementLinks(StreamItemV2 streamItemV2) {

        resetViewsAndPaginationHolder();

        // decide which views should be visible
        if (streamItemV2.getElementsCount() > 0) {
            if (streamItemV2.getElementsCount() == 1) {
                landscapeElementLinkView1.setVisibility(VISIBLE);
            } else if (streamItemV2.getElementsCount() == 2) {
                landscapeElementLinkView1.setVisibility(VISIBLE);
                landscapeElementLinkView2.setVisibility(VISIBLE);
            } else {
                landscapeElementLinkView1.setVisibility(VISIBLE);
                landscapeElementLinkView2.setVisibility(VISIBLE);
                landscapeElementLinkView3Hint.setVisibility(VISIBLE);
            }
            setVisibility(VISIBLE);
            getNotificationElementLinks(streamItemV2.getNotificationId(), elementLinksPaginationHolder, 0);
        }
    }

    /**
     * Replaces the holder first, so any callback still running for the previous item fails its
     * identity check. It then hides the scroll view, both link views and the hint, and clears the
     * link views' contents.
     */
    private void resetViewsAndPaginationHolder() {
        elementLinksPaginationHolder = new ArrayList<>();
        portraitElementLinkViewScrollView.setVisibility(GONE);
        landscapeElementLinkView1.setVisibility(GONE);
        landscapeElementLinkView1.resetViews();
        landscapeElementLinkView2.setVisibility(GONE);
        landscapeElementLinkView2.resetViews();
        landscapeElementLinkView3Hint.setVisibility(GONE);
    }

    /**
     * Requests page pageIndex with size 100 and recurses until a page comes back empty. For 230
     * links, pages 0, 1 and 2 return 100, 100 and 30 entries and page 3 is empty, so the 230-entry
     * list is shown after four requests. Each request starts from the previous page's callback, so
     * pages are appended in order.
     */
    private void getNotificationElementLinks(final int notificationId, final ArrayList<ElementLink> listOfElementLinks, final int pageIndex) {

        RetrofitSingleton.getAuth().create(CourseService.class).getNotificationElementLinks(notificationId, pageIndex, 100).subscribe(
                elementLinkList -> {
                    // A row reused for another item has a new holder: this item's links are stale.
                    if (listOfElementLinks != elementLinksPaginationHolder) {
                        return;
                    }
                    // If the list is empty we are done
                    if (elementLinkList.getEntityArray().size() == 0) {
                        gotListOfElementLinks(listOfElementLinks);
                    } else {
                        listOfElementLinks.addAll(elementLinkList.getEntityArray());
                        // recursively fetch the next page until we have them all
                        getNotificationElementLinks(notificationId, listOfElementLinks, pageIndex + 1);
                    }
                },
                throwable -> {
                    if (listOfElementLinks != elementLinksPaginationHolder) {
                        return;
                    }
                    // On error, a cached page carried by the error is shown in place of the pages
                    // gathered so far. With no cache the views keep their current state and no
                    // further pages are requested.
                    EntityListOfElementLink fromCache = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, throwable);
                    if (fromCache != null && fromCache.getEntityArray() != null) {
                        gotListOfElementLinks(fromCache.getEntityArray());
                    }
                }
        );
    }

    /**
     * Bulletin counterpart of getNotificationElementLinks, with the same paging, staleness check
     * and cache fallback, keyed on the bulletin id.
     */
    private void getLightBulletinElementLinks(final int lightBulletinId, final ArrayList<ElementLink> listOfElementLinks, final int pageIndex) {

        RetrofitSingleton.getAuth().create(CourseService.class).getLightBulletinElementLinks(lightBulletinId, pageIndex, 100).subscribe(
                elementLinkList -> {
                    // A row reused for another item has a new holder: this item's links are stale.
                    if (listOfElementLinks != elementLinksPaginationHolder) {
                        return;
                    }
                    // If the list is empty we are done
                    if (elementLinkList.getEntityArray().size() == 0) {
                        gotListOfElementLinks(listOfElementLinks);
                    } else {
                        listOfElementLinks.addAll(elementLinkList.getEntityArray());
                        // recursively fetch the next page until we have them all
                        getLightBulletinElementLinks(lightBulletinId, listOfElementLinks, pageIndex + 1);
                    }
                },
                throwable -> {
                    if (listOfElementLinks != elementLinksPaginationHolder) {
                        return;
                    }
                    EntityListOfElementLink fromCache = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, throwable);
                    if (fromCache != null && fromCache.getEntityArray() != null) {
                        gotListOfElementLinks(fromCache.getEntityArray());
                    }
                }
        );
    }

    /**
     * Final step of both fetch paths. Stamps every link with the current item's location type and
     * id, and hides this whole view when the list is empty. Otherwise it fills the first link view
     * with entry 0 and the second with entry 1; later entries are only signalled by the hint view
     * made visible earlier.
     */
    private void gotListOfElementLinks(ArrayList<ElementLink> listOfElementLink) {
        // Copy the LocationType and LocationId of the StreamItemV2 onto every ElementLink.
        if (streamItemV2 != null) {
            for (ElementLink elementLink : listOfElementLink) {
                elementLink.setLocationType(streamItemV2.getLocationType());
                elementLink.setLocationId(streamItemV2.getLocationId());
            }
        }

        // An empty list reaches here when the first page comes back empty; for example, a count of
        // 3 with no links returned hides the whole view, including the hint.
        if (listOfElementLink == null || listOfElementLink.size() < 1) {
            Log.d("stream", "gotListOfElementLinks: listOfElementLink was null when trying to load resources for stream item.");
            this.setVisibility(GONE);
            return;
        }

        if (listOfElementLink.size() >= 1) {
            landscapeElementLinkView1.setElementLink(listOfElementLink.get(0));
        }
        if (listOfElementLink.size() >= 2) {
            landscapeElementLinkView2.setElementLink(listOfElementLink.get(1));
        }
    }

}
