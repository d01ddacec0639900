package com.sg.r27b.lapeyre.catalog;

import android.content.Intent;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.actions.BasketAction;
import com.sg.r27b.lapeyre.ebasket.CatalogBasket;

import java.util.Map;

/**
 * The app's basket action: ActionManager.checkForExternalClass builds it in place of the engine's
 * BasketAction, and its openBasket opens CatalogBasket on the basket task's URL.
 */
public class BasketActionApp extends BasketAction {

	public BasketActionApp(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
	}

	@Override
	public void openBasket() {
		target.getContext().startActivity(new Intent(target.getContext(), CatalogBasket.class));
	}
}
