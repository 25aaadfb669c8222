// Stand-in for the OpenGL ES renderer, which does not run here: the start run and the tests draw
// every frame through it.
package com.lorlarex.libs.artenus.graphics;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL10 that hands out texture names from glGenTextures and ignores every other call.
 */
public final class GLStub {

	private GLStub() {
	}

	public static GL10 create() {
		final int[] next = {1};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glGenTextures")) {
						int count = (Integer) args[0];
						for (int i = 0; i < count; i++) {
							if (args[1] instanceof int[]) {
								((int[]) args[1])[(Integer) args[2] + i] = next[0]++;
							} else {
								((IntBuffer) args[1]).put(next[0]++);
							}
						}
					} else if (name.equals("equals")) {
						return proxy == args[0];
					} else if (name.equals("hashCode")) {
						return System.identityHashCode(proxy);
					} else if (name.equals("toString")) {
						return "GLStub";
					}
					// 0, false or null by the return type.
					Class<?> type = method.getReturnType();
					// glGetString gives null here; a real GL10 returns text.
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				});
	}

}
