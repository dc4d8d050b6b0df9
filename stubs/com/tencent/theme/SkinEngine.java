// Stand-in for the host app's skin engine: it keeps the drawables that plug-ins hand it.
package com.tencent.theme;

import java.util.ArrayList;
import java.util.List;

public class SkinEngine {
	private static final SkinEngine instance = new SkinEngine();
	private final List<Integer> drawables = new ArrayList<Integer>();

	public static SkinEngine getInstances() {
		return instance;
	}

	public void addDrawableResource(int resId) {
		drawables.add(resId);
	}
}
