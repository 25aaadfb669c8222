package lorlarex.games.bombsquad.demo;

import android.app.Activity;
import android.os.Bundle;

import lorlarex.games.bombsquad.demo.level.MenuScene;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.ui.Scene;
import com.lorlarex.libs.artenus.ui.Stage;

/**
 * The start: a Stage as the content view, showing the menu first.
 */
public final class MainActivity extends Activity {
    private Stage stage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the Stage and the menu are built, because MenuScene.load reads setting 1
        // from GameState.
        GameState.load(this);
        stage = new Stage(this);
        stage.setScene(new MenuScene(stage));
        setContentView(stage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stage pauses first, then the guide is saved.
        stage.onPause();
        // Shown tips stay shown after a restart.
        GameState.saveGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stage.onResume();
    }

    @Override
    public void onBackPressed() {
        // Null until a scene has been set.
        Scene scene = stage.getScene();
        // An open dialog closes first; the activity closes when no scene is shown yet or the
        // scene does not take back.
        if (scene != null && scene.getDialog() != null) {
            scene.getDialog().dismiss();
        } else if (scene == null || !scene.onBackPressed()) {
            finish();
        }
    }
}
