package com.lorlarex.libs.artenus.ui;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.lorlarex.libs.artenus.data.Point2D;
import com.lorlarex.libs.artenus.graphics.textures.TextureManager;
import com.lorlarex.libs.artenus.input.InputState;
import com.lorlarex.libs.artenus.input.TouchInput;
import com.lorlarex.libs.artenus.sound.SoundPlayer;

/**
 * The view the game draws in, and its own renderer. Game units: 600 high, the width by the
 * screen's aspect, y down. Frames run on the GL thread and touches on the UI thread, one at a time.
 */
public class Stage extends GLSurfaceView implements GLSurfaceView.Renderer {

	/**
	 * The screen is always 600 game units high; the width follows the aspect.
	 */
	private static final float HEIGHT = 600f;

	private final TouchInput input = new TouchInput();
	/**
	 * The unit quad every actor draws with, centred on the origin, in the order of the texture
	 * grids' coordinates: left-top, right-top, left-bottom, right-bottom.
	 */
	private final FloatBuffer quad;
	private final float[] tint = new float[4];
	private Scene scene, nextScene;
	/**
	 * The width in game units, and screen pixels per game unit.
	 */
	private float width, pixels;
	private float blur;
	private long lastFrame;

	public Stage(Context context) {
		super(context);
		TextureManager.init(context);
		SoundPlayer.init(context);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Sized from the display until onSurfaceChanged gives the view's own size.
		resize(metrics.widthPixels, metrics.heightPixels);
		quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Two floats per corner; the strip draws two triangles.
		quad.put(new float[]{-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f});
		((Buffer) quad).position(0);
		setRenderer(this);
	}

	private void resize(int widthPixels, int heightPixels) {
		// A 1920 x 1080 screen gives pixels 1.8 and width about 1066.7.
		pixels = heightPixels / HEIGHT;
		width = widthPixels / pixels;
	}

	public float getGLWidth() {
		return width;
	}

	public float getGLHeight() {
		return HEIGHT;
	}

	/**
	 * Game units to screen pixels.
	 */
	public float toScreenY(float y) {
		return y * pixels;
	}

	/**
	 * The scene shows from the next frame on: the old one is unloaded, the new one loaded the
	 * first time it is shown, then resumed.
	 */
	public synchronized void setScene(Scene next) {
		// Taken up by onDrawFrame on the GL thread; a second call before then replaces the first.
		nextScene = next;
	}

	public synchronized Scene getScene() {
		return scene;
	}

	public InputState getInputManager() {
		return input;
	}

	public float getBlur() {
		return blur;
	}

	public void setBlur(float blur) {
		this.blur = Math.max(0f, Math.min(1f, blur));
	}

	public void addBlur(float delta) {
		setBlur(blur + delta);
	}

	/**
	 * A colour laid over everything, premultiplied: (0.4, 0, 0, 0.4) is a 40% red.
	 */
	public void setTint(float r, float g, float b, float a) {
		tint[0] = r;
		tint[1] = g;
		tint[2] = b;
		tint[3] = a;
	}

	@Override
	public void onPause() {
		super.onPause();
		SoundPlayer.pause();
		// The scene's onPause runs here on the UI thread, under the stage lock, so no frame runs
		// meanwhile.
		synchronized (this) {
			if (scene != null) {
				scene.setStopped(true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SoundPlayer.resume();
		synchronized (this) {
			// The first frame after a pause reports 0 seconds, so the paused time is not played
			// out.
			lastFrame = 0;
			if (scene != null) {
				scene.setStopped(false);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface: every texture uploads again when next used.
		TextureManager.setGL(gl);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// Colours and textures are premultiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int widthPixels, int heightPixels) {
		gl.glViewport(0, 0, widthPixels, heightPixels);
		// Game units stay 600 high whatever the view size.
		resize(widthPixels, heightPixels);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		if (nextScene != null) {
			if (scene != null) {
				// Even a scene set again over itself is unloaded, then resumed.
				scene.onUnload();
			}
			scene = nextScene;
			nextScene = null;
			if (!scene.loaded) {
				scene.loaded = true;
				scene.load();
			}
			// Resumed at every showing, loaded only at the first.
			scene.resume();
		}
		long now = System.nanoTime();
		// 0 on the very first frame and after each resume.
		float seconds = lastFrame == 0 ? 0f : (now - lastFrame) / 1e9f;
		lastFrame = now;

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// With no scene the screen stays cleared to black.
		if (scene == null) {
			return;
		}
		scene.update(seconds);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// y runs down, from 0 at the top to 600 at the bottom.
		gl.glOrthof(0, width, HEIGHT, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Set once a frame; every actor, font glyph and the tint draw this quad, scaled.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quad);

		drawWorld(gl, 0);
		if (blur > 0) {
			// The blur: the world twice more, offset either side at part alpha. Lit with only an
			// emission of a, every fragment becomes its texture times (a, a, a, a).
			float a = blur / 2;
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, new float[]{a, a, a, 1}, 0);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE, new float[]{0, 0, 0, a}, 0);
			// Shifted up to 16 units each way at full blur.
			drawWorld(gl, blur * 16);
			drawWorld(gl, -blur * 16);
			gl.glDisable(GL10.GL_LIGHTING);
		}
		// Layer 2 and the dialog come after the blur, so they stay sharp.
		scene.layers[2].drawAll(gl);
		Dialog dialog = scene.getDialog();
		if (dialog != null) {
			dialog.layer.drawAll(gl);
		}

		if (tint[3] > 0) {
			// Untextured, so the quad is filled with the flat tint.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glColor4f(tint[0], tint[1], tint[2], tint[3]);
			gl.glPushMatrix();
			gl.glTranslatef(width / 2, HEIGHT / 2, 0);
			// The unit quad stretched over the whole view.
			gl.glScalef(width, HEIGHT, 1);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
	}

	/**
	 * Layers 0 and 1, moved by the camera offset and dx.
	 */
	private void drawWorld(GL10 gl, float dx) {
		Point2D offset = scene.getCameraOffset();
		gl.glPushMatrix();
		gl.glTranslatef(offset.x + dx, offset.y, 0);
		scene.layers[0].drawAll(gl);
		scene.layers[1].drawAll(gl);
		gl.glPopMatrix();
	}

	/**
	 * Each touch, in game units, goes to the open dialog or else to the scene, and to the
	 * TouchInput; the scene's handleInput follows when that changed.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		int masked = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); i++) {
			int action;
			// A move carries every pointer, so each becomes a move.
			if (masked == MotionEvent.ACTION_MOVE) {
				action = MotionEvent.ACTION_MOVE;
			} else if (masked == MotionEvent.ACTION_DOWN || masked == MotionEvent.ACTION_POINTER_DOWN) {
				// Only the pointer that went down is passed on.
				if (i != event.getActionIndex()) {
					continue;
				}
				action = MotionEvent.ACTION_DOWN;
			} else if (i == event.getActionIndex() || masked == MotionEvent.ACTION_CANCEL) {
				action = MotionEvent.ACTION_UP;
			} else {
				continue;
			}
			// Screen pixels to game units.
			touch(action, event.getX(i) / pixels, event.getY(i) / pixels);
		}
		return true;
	}

	private void touch(int action, float x, float y) {
		// Each touch reaches the dialog or the scene, never both; the TouchInput gets it either
		// way.
		if (scene != null && scene.getDialog() != null) {
			scene.getDialog().handleTouch(action, x, y);
		} else if (scene != null) {
			scene.handleTouch(action, x, y);
		}
		if (input.onTouch(action, x, y) && scene != null) {
			scene.handleInput(input);
		}
	}

}
