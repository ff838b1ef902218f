// Stand-in for the outside in-app billing helper (inventory of owned items). The real
// billing service is not part of this build; see d.
package com.a.a.a.a;

public class l {
	final String ownedSku;

	l(String ownedSku) {
		this.ownedSku = ownedSku;
	}

	public boolean a(String sku) {
		return sku != null && sku.equals(ownedSku);
	}
}
