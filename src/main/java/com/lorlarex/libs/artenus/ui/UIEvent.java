package com.lorlarex.libs.artenus.ui;

/**
 * Sent to a scene by its dialogs; the id says what happened.
 */
public final class UIEvent {

	private final int id;

	public UIEvent(int id) {
		this.id = id;
	}

	/**
	 * The sender chooses the id; MessageDialog sends 1 when Yes is pressed.
	 */
	public int getId() {
		return id;
	}

}
