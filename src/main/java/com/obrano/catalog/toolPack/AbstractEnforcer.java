package com.obrano.catalog.toolPack;

// Enforcer pentru Clasele Abstracte si SingleTon-uri

public class AbstractEnforcer {
	
	/**
	 * Keep this above instance: static fields initialise in order, so placing it below would reset
	 * the flag the constructor just set.
	 */
	protected static boolean enforced = false; 
	protected static AbstractEnforcer instance = new AbstractEnforcer();
	
	/**
	 * Once the class is initialised, every further construction, subclasses included, throws
	 * Error.
	 */
	public AbstractEnforcer(){
		
		// Enforcer pentru a verifica daca nu se incearca creearea prea multor instante
		if(enforced){
			// Verificam daca se incearca instantierea unei clase Abstracte SingleTon existente deja
			throw new java.lang.Error(" Error - Incerci sa instantiezi un Singleton");
		}
		else{
			enforced = true;
		}
				
	}
	
	public static AbstractEnforcer getInstance (){
		
		return instance;
	}
	
	// Enfoecer pentru a verifica Instanierea unei Clase Abstracte
	public void enforceConstructor(Object o, Object c) {
		// Only an exact class match stops construction; subclasses of c pass.
		boolean haultConstruction = o.getClass() == c;
		if (haultConstruction)
			throw new Error(" Error - incerci sa instantiezi o Clasa Abstracta");
	}
	
	// Enforcer pentru verificarea metodelor abstracte
	public void enforceMethod(String methodName, Object obj) {
		throw new java.lang.Error(" Error - incerci sa folosesti metoda " + methodName 
		+ " care este abstracta; (Obiectul este : "  + obj + ")");
	}
	
	
	

}
