/*
 * Mutable holder for a location fix, with the GPS values kept as strings, plus radius, type, map
 * coordinates, city and address.
 */
package com.lanvano.health.android.protocol.location;

public class LocationInfo {
	public String lon;
	public String lat;
	public String satelliteNum;
	public String speed;
	public String elevation;
	public String direction;
	public String time;
	public String addr;
	public float radius;
	public int locationType;
	public double mapLatitude;
	public double mapLongitude;
	public String city;

	@Override
	public String toString() {
		// Joins lat, lon, satellite count, speed, elevation, direction and time with spaces,
		// putting latitude before longitude. It leaves out addr, radius, type, the map coordinates
		// and city, and a null field prints as "null".
		StringBuffer bf = new StringBuffer();
		bf.append(lat);
		bf.append(" ");
		bf.append(lon);
		bf.append(" ");
		bf.append(satelliteNum);
		bf.append(" ");
		bf.append(speed);
		bf.append(" ");
		bf.append(elevation);
		bf.append(" ");
		bf.append(direction);
		bf.append(" ");
		bf.append(time);
		return bf.toString();
	}

}
