package com.baidu.mapapi;

/**
 * Stand-in of the Baidu map SDK's MKWalkingRouteResult, the answer of a walking route search. The stand-in
 * searches no routes, so it carries nothing.
 */
public class MKWalkingRouteResult {
}
