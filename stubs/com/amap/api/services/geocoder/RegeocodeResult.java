// Stand-in for the AMap search SDK (com.amap.api.services), a client of the vendor's web service, which is not
// called here: the answer to a reverse geocoding question.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeQuery query;
	private final RegeocodeAddress address;

	public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	public RegeocodeQuery getRegeocodeQuery() { return query; }
	public RegeocodeAddress getRegeocodeAddress() { return address; }
}
