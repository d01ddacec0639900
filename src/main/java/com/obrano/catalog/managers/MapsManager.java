/*
 * Registry of Map resources keyed by string id, reached through one static instance built at class
 * load; a second constructor call throws an Error. setResource stores a resource, replacing any
 * earlier one with the same id, and getResource returns it or null.
 */
package com.obrano.catalog.managers;

import com.obrano.catalog.objects.Map;

import java.util.HashMap;

public class MapsManager {		
	  // STATIC: there will be only one single MapsManager
	  protected static boolean enforced   = false;
	  protected static MapsManager instance = new MapsManager();
	  private HashMap<String , Map> maps = new HashMap<String, Map>();
	  
	  public MapsManager()
	  {		    
		  if( enforced )		    
		      throw new Error(" Error - Incerci sa instantiezi un Singleton");		    
		    else		    
		     enforced = true;	    
	  }
	  
	  public static MapsManager getInstance()
	  { 
	      return instance;		  	    
	  }		

	public void setResource(String id, Map resource) {
		maps.put(id, resource);
		
	}
	
	public Map getResource(String id) {
		return maps.get(id);
		
	}
	
	
}
