package com.obrano.catalog.objects;

import java.util.Comparator;

 class IntegerComparator implements Comparator<Integer>{  
    public int compare(Integer i1, Integer i2) {  
        // Orders ascending, and equal values return 0.
        return Integer.compare(i1, i2);  
    }  
}
