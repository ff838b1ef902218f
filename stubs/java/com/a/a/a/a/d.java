// Stand-in for the outside in-app billing helper. The Google Play billing service cannot be
// reached or rebuilt here, so this helper always answers UNPAID: setup succeeds, the
// inventory holds no purchase and the purchase flow fails. Listeners are called
// synchronously. Only a test may make the inventory report an item as owned, through
// setOwnedForTest.
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class d {
	static String ownedSkuForTest;

	/** For tests only: the inventory reports this sku as owned (null: owns nothing again). */
	public static void setOwnedForTest(String sku) {
		ownedSkuForTest = sku;
	}

	public d(Context context, String publicKey) {
	}

	public void a(i setupListener) {
		setupListener.a(new k(true, "Setup successful."));
	}

	public void a(j inventoryListener) {
		inventoryListener.a(new k(true, "Inventory refresh successful."), new l(ownedSkuForTest));
	}

	public void a(Activity activity, String sku, int requestCode, h purchaseListener) {
		purchaseListener.a(new k(false, "Billing service unavailable."), null);
	}

	public boolean a(int requestCode, int resultCode, Intent data) {
		// No purchase activity is ever started, so no result belongs to this helper.
		return false;
	}

	public void a() {
	}
}
