// Stand-in for the outside in-app billing helper (a purchase). The real billing service is
// not part of this build; see d.
package com.a.a.a.a;

public class m {
	final String sku;

	m(String sku) {
		this.sku = sku;
	}

	public String b() {
		return sku;
	}

	@Override
	public String toString() {
		return "PurchaseInfo: " + sku;
	}
}
