// Stand-in for the sign-in service, which does not run here: signed out at start, logIn and logOut
// change the state at once and tell the listeners.
package com.lorlarex.libs.artenus.unified.login;

import java.util.ArrayList;
import java.util.List;

public final class LoginManager {

	private final List<LoginListener> listeners = new ArrayList<LoginListener>();
	private boolean loggedIn;

	public boolean isAvailable(int version) {
		return version == 2;
	}

	public boolean isLoggedIn(int version) {
		return loggedIn;
	}

	public void addListener(LoginListener listener) {
		listeners.add(listener);
	}

	public void logIn(int version) {
		setLoggedIn(true, version);
	}

	public void logOut(int version) {
		setLoggedIn(false, version);
	}

	private void setLoggedIn(boolean state, int version) {
		loggedIn = state;
		for (LoginListener listener : new ArrayList<LoginListener>(listeners)) {
			listener.onLoginStateChanged(state, version);
		}
	}

}
