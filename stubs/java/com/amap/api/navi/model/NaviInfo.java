/*
 * Stand-in for the navigation SDK (com.amap.api.navi): the served SDK has another API and Arm-only
 * native code. Route calculation here computes the path between the points (its length in metres
 * and a time from it) and reports it to the listener.
 */
package com.amap.api.navi.model;

public class NaviInfo {
}
