/*
 * Builds a control strip with a controller icon, an optional sign-in button, and achievement and
 * leaderboard buttons. It also listens for login changes and sends touches to login or
 * game-service screens. build must run before updateFade, onTouch or any login callback, because
 * those use the sprites and the scene reference that build sets. The signedIn flag is written by
 * build and by onLoginStateChanged, and updateFade reads it each frame to fade the two
 * game-service buttons in or out.
 */
package lorlarex.games.bombsquad.demo.map;

import lorlarex.games.bombsquad.demo.R;

import com.lorlarex.libs.artenus.data.Point2D;
import com.lorlarex.libs.artenus.data.RGB;
import com.lorlarex.libs.artenus.graphics.effects.Effect;
import com.lorlarex.libs.artenus.render.Line;
import com.lorlarex.libs.artenus.render.Shadow;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.ui.Scene;
import com.lorlarex.libs.artenus.unified.UnifiedServices;
import com.lorlarex.libs.artenus.unified.login.LoginListener;
import com.lorlarex.libs.artenus.unified.login.LoginManager;

import java.lang.ref.WeakReference;

public final class ControlPanel implements LoginListener {

    private Sprite signInButton;
    private Sprite achievementsButton;
    private Sprite leaderboardButton;
    /**
     * Held weakly, so the panel alone does not keep the scene reachable.
     */
    private WeakReference<Scene> viewRef;
    private boolean signedIn = false;
    /**
     * A negative value means no single level: the leaderboard button opens the full leaderboard
     * list, and it fades fully out when signed out.
     */
    private int levelIndex;

    public ControlPanel(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    /**
     * Alpha moves 2 units per second toward its target. For example, with dt = 0.1 it goes from
     * 0.4 to 0.6, and it reaches the 1.0 cap after 0.3 seconds from 0.4.
     */
    public void updateFade(float dt) {
        if (signedIn) {
            achievementsButton.setAlpha(Math.min(1f, achievementsButton.getAlpha() + dt * 2));
            leaderboardButton.setAlpha(Math.min(1f, leaderboardButton.getAlpha() + dt * 2));
        } else {
            // When signed out, alpha decays to a floor of 0.4 rather than disappearing, except for
            // the leaderboard when levelIndex is negative, which decays to 0.
            achievementsButton.setAlpha(Math.max(0.4f, achievementsButton.getAlpha() - dt * 2));
            leaderboardButton.setAlpha(Math.max(levelIndex < 0 ? 0.0f : 0.4f, leaderboardButton.getAlpha() - dt * 2));
        }
    }

    public void build(Scene view) {
        // One shadow instance is shared by all three buttons.
        final Shadow shadow = new Shadow(0, new float[]{4f, 6f, 0.35f});
        final LoginManager login = UnifiedServices.getInstance().getLoginManager();

        login.addListener(this);
        viewRef = new WeakReference<>( view );

        // Draw the main strip...
        final Line stripLine = new Line(
                new Point2D(0f, 45f),
                new Point2D(view.getStage().getGLWidth(), 45f), 90f);
        stripLine.setColor(0f, 0f, 0f);
        stripLine.setAlpha(0.5f);
        view.add(stripLine, 2);

        // Add the controller icon...
        final Sprite icon = new Sprite(R.raw.controller, new TextureGrid(90f, 90f, 1));
        icon.setPosition(45f, 45f);
        icon.setColor(new RGB("b1cc3a"));
        view.add(icon, 2);

        // Add the sign-in button if it's allowed...
        signedIn = login.isLoggedIn(2);
        if (login.isAvailable(2)) {
            // The grid holds two frames: onLoginStateChanged shows frame 0 when signed out and
            // frame 1 when signed in.
            signInButton = new Sprite(R.raw.signin, new TextureGrid(160f, 50f, 1, 2));
            signInButton.setPosition(190f, 45f);
            signInButton.addShadow(shadow);
            signInButton.setScale(0.3f);
            signInButton.setLayer(new Effect(4, 0.2f, 1f, 45f, 7f));
            view.add(signInButton, 2);
        }

        // Add the achievements button...
        achievementsButton = new Sprite(R.raw.achievements, new TextureGrid(220f, 50f, 1));
        achievementsButton.setPosition(390f, 45f);
        achievementsButton.addShadow(shadow);
        // Starts dimmed, and updateFade moves it from here depending on signedIn.
        achievementsButton.setAlpha(0.4f);
        view.add(achievementsButton, 2);
        leaderboardButton = new Sprite(R.raw.leaderboard, new TextureGrid(172f, 50f, 1));
        leaderboardButton.setPosition(600f, 45f);
        leaderboardButton.addShadow(shadow);
        leaderboardButton.setAlpha(0.4f);
        view.add(leaderboardButton, 2);

        // Adjust the icons to the current state...
        onLoginStateChanged(signedIn, 2);
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn, int version) {
        // If the scene has been collected, nothing changes, including signedIn.
        if( viewRef.get() != null ) {
            // Clears the loading indicator that onTouch shows when starting a login or logout.
            if( viewRef.get().isLoading() ) {
                viewRef.get().hideLoading();
            }
            if( signInButton != null ) {
                signInButton.setFrame( loggedIn ? 1 : 0 );
            }
            signedIn = loggedIn;
        }
    }

    public boolean onTouch(float x, float y) {
        boolean result = false;

        final Point2D signInPos = signInButton != null ? signInButton.getPosition() : null;
        // The hit box is 160 by 60 around the button's centre. At (190, 45) it accepts x in (110,
        // 270) and y in (15, 75).
        if (signInPos != null && x > signInPos.x - 80 && x < signInPos.x + 80 && y > signInPos.y - 30 && y < signInPos.y + 30) {
            final LoginManager login = UnifiedServices.getInstance().getLoginManager();
            result = true;
            // Stays visible until the login state callback hides it.
            viewRef.get().showLoading();
            if (login.isLoggedIn(2)) {
                login.logOut(2);
            } else {
                login.logIn(2);
            }
        } else {
            // Try the achievements button...
            final Point2D p = achievementsButton.getPosition();
            // The box is 220 by 60 around the centre. Dimmed buttons still respond, because
            // signedIn is not checked here.
            if (x > p.x - 110 && x < p.x + 110 && y > p.y - 30 && y < p.y + 30) {
                result = true;
                UnifiedServices.getInstance().getGameServices().showAchievements();
            } else {
                // Try the leaderboard button...
                final Point2D p2 = leaderboardButton.getPosition();
                if (x > p2.x - 110 && x < p2.x + 110 && y > p2.y - 30 && y < p2.y + 30) {
                    result = true;
                    if( levelIndex >= 0 )
                    {
                        // Requires that the level_lbs string array has an entry at levelIndex.
                        UnifiedServices.getInstance().getGameServices().showLeaderboard(viewRef.get().getStage().getResources().getStringArray(R.array.level_lbs)[levelIndex]);
                    } else {
                        UnifiedServices.getInstance().getGameServices().showLeaderboards();
                    }
                }
            }
        }

        // True whenever any button's box was hit.
        return result;
    }
}
