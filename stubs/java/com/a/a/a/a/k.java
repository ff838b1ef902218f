// Stand-in for the outside in-app billing helper (result of a billing operation). The real
// billing service is not part of this build; see d.
package com.a.a.a.a;

public class k {
	final boolean success;
	final String message;

	k(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean c() {
		return success;
	}

	public boolean d() {
		return !success;
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
