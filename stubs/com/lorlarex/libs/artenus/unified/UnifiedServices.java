// Stand-in for the unified ad, sign-in and game services, which do not run here: the entry to the
// stand-ins of unified.login, unified.games and unified.ads.
package com.lorlarex.libs.artenus.unified;

import com.lorlarex.libs.artenus.unified.ads.AdManager;
import com.lorlarex.libs.artenus.unified.games.GameServices;
import com.lorlarex.libs.artenus.unified.login.LoginManager;

public final class UnifiedServices {

	private static final UnifiedServices instance = new UnifiedServices();

	private final LoginManager loginManager = new LoginManager();
	private final GameServices gameServices = new GameServices();
	private final AdManager adManager = new AdManager();

	private UnifiedServices() {
	}

	public static UnifiedServices getInstance() {
		return instance;
	}

	public LoginManager getLoginManager() {
		return loginManager;
	}

	public GameServices getGameServices() {
		return gameServices;
	}

	public AdManager getAdManager() {
		return adManager;
	}

	/**
	 * Only kind 2, the one the game asks for, is available.
	 */
	public boolean hasServices(int kind) {
		return kind == 2;
	}

}
