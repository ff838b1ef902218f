// Stand-in for the outside in-app billing helper (purchase-finished listener). The real
// billing service is not part of this build; see d.
package com.a.a.a.a;

public interface h {
	void a(k result, m purchase);
}
