// Stand-in for AMap's search SDK point (AMap's servers are not reachable here): a latitude/longitude pair for queries.
package com.amap.api.services.core

class LatLonPoint(val latitude: Double, val longitude: Double)
