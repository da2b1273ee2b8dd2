/*
 * Stand-in for Amazon's in-app purchasing SDK (an item of the catalog; Amazon appstore billing, not rebuilt here).
 */
package com.amazon.inapp.purchasing;

public class Item {
	public enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	private final ItemType itemType;

	Item(ItemType itemType) {
		this.itemType = itemType;
	}

	public ItemType getItemType() {
		return itemType;
	}
}
