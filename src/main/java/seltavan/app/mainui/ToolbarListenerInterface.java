package seltavan.app.mainui;

/**
 * This interface is used when we want to collapse or expand the toolbar
 */
public interface ToolbarListenerInterface {
    /**
     * Called when the page content needs more room.
     */
    void collapseToolbar();
    void expandToolbar();
}
