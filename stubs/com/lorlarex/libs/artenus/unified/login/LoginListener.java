// Stand-in for the sign-in service, which does not run here: the listener of LoginManager.
package com.lorlarex.libs.artenus.unified.login;

public interface LoginListener {

	void onLoginStateChanged(boolean loggedIn, int version);

}
