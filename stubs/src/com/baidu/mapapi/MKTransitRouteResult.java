package com.baidu.mapapi;

/**
 * Stand-in of the Baidu map SDK's MKTransitRouteResult, the answer of a transit route search. The stand-in
 * searches no routes, so it carries nothing.
 */
public class MKTransitRouteResult {
}
