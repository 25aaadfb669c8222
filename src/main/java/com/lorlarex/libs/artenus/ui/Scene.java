package com.lorlarex.libs.artenus.ui;

import com.lorlarex.libs.artenus.data.Point2D;
import com.lorlarex.libs.artenus.input.InputState;
import com.lorlarex.libs.artenus.render.Actor;
import com.lorlarex.libs.artenus.render.ActorList;
import com.lorlarex.libs.artenus.render.Line;

/**
 * A screen of the game: three layers of actors drawn in order, layers 0 and 1 moved by the camera
 * offset and layer 2 fixed to the screen. The stage calls load() the first time it shows the
 * scene, then update, handleTouch and handleInput.
 */
public class Scene {

	protected final Stage stage;
	/**
	 * Layers 0 and 1 follow the camera; 2 is fixed to the screen and drawn above them.
	 */
	final ActorList[] layers = {new ActorList(), new ActorList(), new ActorList()};
	private final Point2D cameraOffset = new Point2D(0, 0);
	private Dialog dialog;
	private Line loading;
	/**
	 * Set while the activity is paused.
	 */
	private boolean stopped;
	private long resumeTime;
	/**
	 * Set by the stage before load() runs, so load runs once however often the scene is shown.
	 */
	boolean loaded;

	public Scene(Stage stage) {
		this.stage = stage;
	}

	public Stage getStage() {
		return stage;
	}

	public void add(Actor actor, int layer) {
		// layer must be 0, 1 or 2.
		layers[layer].add(actor);
	}

	public void add(Actor actor) {
		add(actor, 0);
	}

	public void remove(Actor actor) {
		// Removes only the first match, from the lowest layer.
		for (ActorList layer : layers) {
			if (layer.remove(actor)) {
				break;
			}
		}
	}

	/**
	 * Runs once, the first time the stage shows the scene.
	 */
	public void load() {
	}

	/**
	 * Each frame: updates the actors, those of the open dialog too.
	 */
	public void update(float seconds) {
		for (ActorList layer : layers) {
			layer.updateAll(seconds);
		}
		// Nothing here checks isPaused: the layers keep updating while a dialog is open.
		if (dialog != null) {
			dialog.layer.updateAll(seconds);
		}
	}

	/**
	 * A touch in game units, while no dialog is open.
	 */
	public void handleTouch(int action, float x, float y) {
	}

	/**
	 * Called when the stage's input changed.
	 */
	public void handleInput(InputState input) {
	}

	/**
	 * Closes an open dialog and answers true; false otherwise.
	 */
	public boolean onBackPressed() {
		if (dialog != null) {
			dialog.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Called when the stage leaves the scene.
	 */
	public void onUnload() {
	}

	public void onUiEvent(UIEvent event) {
	}

	/**
	 * Called as a pause starts, with the seconds since the scene last resumed.
	 */
	protected void onPause(float seconds) {
	}

	/**
	 * Called when the stage shows the scene and as a pause ends.
	 */
	protected void onResume() {
	}

	/**
	 * True while a dialog is open or the activity is paused.
	 */
	public boolean isPaused() {
		return dialog != null || stopped;
	}

	public Dialog getDialog() {
		return dialog;
	}

	final void setDialog(Dialog next) {
		// Compared before and after, so the hooks fire only on a change: a second dialog, or a
		// stop while a dialog is open, fires nothing.
		boolean paused = isPaused();
		dialog = next;
		pauseChanged(paused);
	}

	final void setStopped(boolean stop) {
		boolean paused = isPaused();
		stopped = stop;
		pauseChanged(paused);
	}

	private void pauseChanged(boolean paused) {
		if (!paused && isPaused()) {
			// Seconds from the last resume to now: the play that just ended.
			onPause((System.nanoTime() - resumeTime) / 1e9f);
		} else if (paused && !isPaused()) {
			resume();
		}
	}

	/**
	 * The stage also calls this when it shows the scene, restarting the time onPause reports.
	 */
	final void resume() {
		resumeTime = System.nanoTime();
		onResume();
	}

	/**
	 * Added to layers 0 and 1 when drawn: screen = world + offset. The point is live.
	 */
	public Point2D getCameraOffset() {
		return cameraOffset;
	}

	public void setCameraOffset(float x, float y) {
		cameraOffset.x = x;
		cameraOffset.y = y;
	}

	/**
	 * Puts x, y in the middle of a viewWidth x viewHeight view, moved as little as needed to keep
	 * the view inside left, top, right, bottom; a side the view cannot fill keeps left or top.
	 */
	public void centerCamera(float x, float y, float left, float top, float right, float bottom,
			float viewWidth, float viewHeight) {
		// Area 0 to 2000 wide, view 800: x 1000 gives offset -600; x 100 is held at 0 and x 1900
		// at -1200.
		setCameraOffset(
				Math.min(-left, Math.max(viewWidth - right, viewWidth / 2 - x)),
				Math.min(-top, Math.max(viewHeight - bottom, viewHeight / 2 - y)));
	}

	public boolean isLoading() {
		return loading != null;
	}

	/**
	 * Dims the screen until hideLoading.
	 */
	public void showLoading() {
		// Once only; a second call keeps the one overlay.
		if (loading == null) {
			float width = stage.getGLWidth(), height = stage.getGLHeight();
			// A line as thick as the screen, along its middle, covers all of it; layer 2 keeps it
			// still under the camera.
			loading = new Line(new Point2D(0, height / 2), new Point2D(width, height / 2), height);
			loading.setColor(0, 0, 0);
			loading.setAlpha(0.5f);
			add(loading, 2);
		}
	}

	public void hideLoading() {
		if (loading != null) {
			remove(loading);
			loading = null;
		}
	}

}
