// Stand-in for the outside in-app billing helper (setup-finished listener). The real
// billing service is not part of this build; see d.
package com.a.a.a.a;

public interface i {
	void a(k result);
}
