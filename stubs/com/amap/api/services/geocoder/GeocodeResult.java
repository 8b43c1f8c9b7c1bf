// Stand-in for the AMap search SDK (com.amap.api.services), a client of the vendor's web service, which is not
// called here: the answer to a geocoding question (the app asks none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
