/*
 * Wraps each delegate that reaches l2 in c and hands it to d's C.
 */
package app.permissions;

import f.e.b.b.j.i.i_2;

public final class z extends i_2 {
	public final e_2 d;

	public z(e_2 callback) {
		super();
		this.d = callback;
	}

	@Override
	public final void l2(f.e.b.b.j.i.b delegate) {
		this.d.C(new c(delegate));
	}
}
