/*
 * Orders stores by getTitle2 using String.compareTo, which is case-sensitive.
 */
package com.sg.r27b.lapeyre.stores;

import java.util.Comparator;

public class NameStoreComparator implements Comparator<StoreItemNew> {

	@Override
	public int compare(StoreItemNew s1, StoreItemNew s2) {
		return (s1.getTitle2().compareTo(s2.getTitle2()));
	}

}
