package com.miterix.api.ads;

/**
 * Interface for fullscreen callback handling.
 */
public interface FullScreenCallback
{
    /**
     * Called when the full screen Ad has opened.
     */
    void onOpen();

    /**
     * Called when the full screen Ad has been closed.
     */
    void onClose();

    /**
     * Called when the user has left the application.
     */
    void onLeaveApplication();

    /**
     * Called when the Ad has expanded.
     */
    void onExpand();

    /**
     * Called when the Ad has collapsed.
     */
    void onCollapse();
}
