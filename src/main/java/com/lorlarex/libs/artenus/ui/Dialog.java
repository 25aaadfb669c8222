package com.lorlarex.libs.artenus.ui;

import com.lorlarex.libs.artenus.render.Actor;
import com.lorlarex.libs.artenus.render.ActorList;

/**
 * Actors drawn over a scene while open; the scene is paused meanwhile and every touch comes here.
 */
public class Dialog {

	/**
	 * A dialog opens only in this scene.
	 */
	private final Scene scene;
	/**
	 * Drawn and updated by the stage and the scene.
	 */
	final ActorList layer = new ActorList();

	public Dialog(Scene scene) {
		this.scene = scene;
	}

	protected void add(Actor actor) {
		layer.add(actor);
	}

	/**
	 * Makes this the scene's open dialog.
	 */
	public void show() {
		// Replaces any open dialog; the scene pauses only if it was running.
		scene.setDialog(this);
	}

	public void dismiss() {
		// Only the scene's current dialog closes, so a replaced dialog cannot close the one after
		// it.
		if (scene.getDialog() == this) {
			scene.setDialog(null);
		}
	}

	/**
	 * Gets every touch, in game units, while open.
	 */
	public void handleTouch(int action, float x, float y) {
	}

	public Scene getScene() {
		return scene;
	}

}
