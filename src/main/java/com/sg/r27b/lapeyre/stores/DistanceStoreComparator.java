/*
 * Orders stores by ascending distance, parsing each distance string as a double; a non-numeric
 * string throws NumberFormatException.
 */
package com.sg.r27b.lapeyre.stores;

import java.util.Comparator;

public class DistanceStoreComparator implements Comparator<StoreItemNew> {

	@Override
	public int compare(StoreItemNew s1, StoreItemNew s2) {
		double sf1 = Double.parseDouble(s1.getDistance());
		double sf2 = Double.parseDouble(s2.getDistance());
		return Double.compare(sf1, sf2);
	}
}
