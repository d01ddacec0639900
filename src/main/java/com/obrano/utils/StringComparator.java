/*
 * Orders SearchItem entries by their words using a US-locale collator at primary strength. Case
 * and accent differences count as equal, so only the base letters decide the order.
 */
package com.obrano.utils;

import com.obrano.catalog.objects.SearchItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class StringComparator implements Comparator<SearchItem> {

   @Override
  public int compare(SearchItem item1, SearchItem item2) {
       Collator usCollator = Collator.getInstance(Locale.US);
       usCollator.setStrength(Collator.PRIMARY);
       usCollator.setDecomposition(Collator.NO_DECOMPOSITION);
       return usCollator.compare(item1.getWord(), item2.getWord());
   }
}
