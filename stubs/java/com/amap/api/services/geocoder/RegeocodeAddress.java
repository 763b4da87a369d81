/*
 * Stand-in for the map company's web services (com.amap.api.services), which can't be had here: a
 * small working replacement over the table of places in stubs/resources/places.tsv. Success is 0.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class RegeocodeAddress {

	private final String formatAddress;
	private final String city;
	private final List<PoiItem> pois;

	RegeocodeAddress(String formatAddress, String city, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.city = city;
		this.pois = pois;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getCity() {
		return city;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
