package com.dorrerio.quickturn.views;

/**
 * Shows the loaded bitmap as a circle (avatars). Universal Image Loader 1.9.5 already draws the
 * circle: its display(Bitmap, ImageAware, LoadedFrom) sets a round drawable cut from the bitmap's
 * centre.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
