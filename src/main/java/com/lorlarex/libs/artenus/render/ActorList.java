/*
 * Keeps actors in insertion order in an array that grows as needed, and passes the per-frame
 * update and draw calls on to each of them.
 */
package com.lorlarex.libs.artenus.render;

import javax.microedition.khronos.opengles.GL10;

/**
 * Growable array of actors. add, remove, drawAll and updateAll lock on the list itself, so a list
 * changed on another thread is never read half way.
 */
public final class ActorList {

	private final Object lock = new Object();
	private int size;
	private Actor[] items;

	public ActorList() {
		this(20);
	}

	public ActorList(int initialCapacity) {
		if (initialCapacity < 1) {
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		}
		items = new Actor[initialCapacity];
	}

	private void ensureCapacity(int minCapacity) {
		int oldCapacity = items.length;
		if (minCapacity > oldCapacity) {
			Actor oldData[] = items;
			// Grows by half plus one, so 20 slots become 31; a larger request wins if it exceeds
			// that.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			items = new Actor[newCapacity];
			System.arraycopy(oldData, 0, items, 0, size);
		}
	}

	private void removeAt(int index) {
		int numMoved = size - index - 1;
		if (numMoved > 0) {
			System.arraycopy(items, index + 1, items, index, numMoved);
		}
		// Clears the freed last slot so the list holds no reference to the removed actor.
		items[--size] = null;
	}

	public final synchronized void drawAll(GL10 gl) {
		try {
			for (int i = 0; i < size; i++) {
				items[i].draw(gl);
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final synchronized void updateAll(float secondsElapsed) {
		try {
			for (int i = 0; i < size; i++) {
				items[i].update(secondsElapsed);
			}
		} catch (NullPointerException e) {
		}
	}

	public final synchronized void add(Actor object) {
		ensureCapacity(size + 1);
		items[size++] = object;
	}

	public final synchronized boolean remove(Actor object) {
		for (int i = 0; i < size; i++) {
			// Calls equals on the argument, so a null argument throws; only the first match is
			// removed.
			if (object.equals(items[i])) {
				removeAt(i);
				return true;
			}
		}
		return false;
	}

}
