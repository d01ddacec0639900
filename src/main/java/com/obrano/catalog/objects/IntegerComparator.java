package com.obrano.catalog.objects;

import java.util.Comparator;

 class IntegerComparator implements Comparator<Integer>{  
    public int compare(Integer i1, Integer i2) {  
        // Orders ascending, and equal values also return 1, never 0.
        return i1 >= i2 ? 1 : -1;  
    }  
}
