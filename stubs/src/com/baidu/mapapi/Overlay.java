package com.baidu.mapapi;

/**
 * Stand-in of the Baidu map SDK's Overlay: a layer held in MapView.getOverlays(). The stand-in
 * draws no layers, so an Overlay here carries nothing of its own.
 */
public abstract class Overlay {
}
