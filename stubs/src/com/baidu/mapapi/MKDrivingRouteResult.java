package com.baidu.mapapi;

/**
 * Stand-in of the Baidu map SDK's MKDrivingRouteResult, the answer of a driving route search. The stand-in
 * searches no routes, so it carries nothing.
 */
public class MKDrivingRouteResult {
}
