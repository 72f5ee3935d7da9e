/*
 * Observable whose no-argument notify always reaches observers, because it marks itself changed
 * first.
 */
package app.sales.ui;

import java.util.Observable;

public class ChangeNotifier extends Observable {
	@Override
	public void notifyObservers() {
		setChanged();
		super.notifyObservers();
	}
}
