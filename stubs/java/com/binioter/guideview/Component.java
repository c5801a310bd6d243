package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Stands in for GuideView's Component (binioter GuideView is not served): a tip
 * view placed beside the guide's target. getAnchor() is the side of the target (1 left, 2 top,
 * 3 right, 4 bottom, other values over it), getFitPosition() a Gravity that aligns the tip along
 * that side, and the offsets move it further, in pixels.
 */
public interface Component {

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
