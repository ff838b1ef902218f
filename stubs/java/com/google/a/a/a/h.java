// Stand-in for the outside analytics library's tracker. Analytics cannot be sent from here,
// so this tracker sends nothing: it only accepts the calls the app makes.
package com.google.a.a.a;

import android.content.Context;

public class h {
	static final h tracker = new h();

	public static h a() {
		return tracker;
	}

	public void a(String accountId, Context context) {
	}

	public void a(String page) {
	}

	public void b() {
	}

	public void d() {
	}
}
