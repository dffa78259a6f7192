package cn.com.calrera.icar.activity;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow skips ZoomButtonsController's constructor, which leaves its controls
 * null; this empty one lets the framework's class run as it is.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtonsController {
}
