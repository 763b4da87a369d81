/*
 * Stand-in for the map company's web services (com.amap.api.services), which can't be had here: a
 * small working replacement over the table of places in stubs/resources/places.tsv. Success is 0.
 */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The table of places: name, address, district, city, latitude, longitude (tab-separated). */
public class Places {

	public static class Place {
		public String name, address, district, city;
		public LatLonPoint point;

		/** Distance in metres to the given point. */
		public double distanceTo(LatLonPoint p) {
			double r = Math.PI / 180;
			double dLat = (p.getLatitude() - point.getLatitude()) * r;
			double dLon = (p.getLongitude() - point.getLongitude()) * r * Math.cos(point.getLatitude() * r);
			return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			places = new ArrayList<Place>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					Places.class.getResourceAsStream("/places.tsv"), "UTF-8"))) {
				for (String line; (line = in.readLine()) != null;) {
					String[] f = line.split("\t");
					if (f.length < 6 || line.startsWith("#")) {
						continue;
					}
					Place place = new Place();
					place.name = f[0];
					place.address = f[1];
					place.district = f[2];
					place.city = f[3];
					place.point = new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
					places.add(place);
				}
			} catch (Exception e) {
				throw new IllegalStateException("places.tsv", e);
			}
		}
		return places;
	}
}
