/*
 * Collects the purchases found by an inventory query. Every getter builds a new list, so callers
 * cannot change the inventory through a list they receive. getPurchasesDataList and
 * getSignatureList walk the same list, so index i of both belongs to one purchase.
 */
package com.ralnomex.netmarble.raven.googleplay;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app purchases that the user owns, with their data and signatures in one order.
 */
public class Inventory {
	private final List<Purchase> purchases = new ArrayList<Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.add(purchase);
	}

	public int getPurchasesListSize() {
		return purchases.size();
	}

	public List<String> getPurchasesDataList() {
		ArrayList<String> list = new ArrayList<String>();
		for (Purchase purchase : purchases) {
			list.add(purchase.getOriginalJson());
		}
		return list;
	}

	public List<String> getSignatureList() {
		ArrayList<String> list = new ArrayList<String>();
		for (Purchase purchase : purchases) {
			list.add(purchase.getSignature());
		}
		return list;
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}
}
