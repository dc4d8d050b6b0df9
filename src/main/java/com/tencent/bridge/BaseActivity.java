/*
 * Base plugin activity that turns off night mode and lays a header-bar shadow over the content
 * frame. On devices where ImmersiveUtils reports support, it also makes the status bar translucent
 * and creates a SystemBarCompact tinted with the immersive title color. setContentView creates the
 * bar, and onResume initializes it on every resume, logging and swallowing failures. Subclasses
 * can clear immersiveEnabled or systemBarEnabled before calling setContentView to skip these
 * steps.
 */
package com.tencent.bridge;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mobileqq.pluginsdk.BasePluginActivity;
import com.tencent.widget.immersive.ImmersiveUtils;
import com.tencent.widget.immersive.SystemBarCompact;

public class BaseActivity extends BasePluginActivity {
	protected SystemBarCompact systemBar;
	protected boolean immersiveEnabled = true;
	protected boolean systemBarEnabled = true;

	@TargetApi(11)
	public static void setLayerType(View view) {
		if ((view == null) || (Build.VERSION.SDK_INT <= 10))
			return;
		try {
			// Looked up by reflection and invoked with LAYER_TYPE_NONE and no paint. Any exception
			// is swallowed, so the call simply has no effect where it fails.
			view.getClass().getMethod("setLayerType", int.class, Paint.class).invoke(view,
					View.LAYER_TYPE_NONE, null);
		} catch (Exception exception) {
		}
	}

	public boolean IIsWrapContent() {
		return false;
	}

	@TargetApi(14)
	protected void applyFitsSystemWindows(View view) {
		if ((ImmersiveUtils.isSupporImmersive() == 1) && (Build.VERSION.SDK_INT >= 14))
			view.setFitsSystemWindows(true);
	}

	protected void onConfig(BasePluginActivity.PluginConfig config) {
		super.onConfig(config);
		config.enableNight = false;
	}

	protected void onResume() {
		super.onResume();
		if ((this.systemBar != null) && (this.systemBarEnabled)) {
			try {
				this.systemBar.init();
			} catch (Exception exception) {
				BridgeLog.logError("BaseActivity", "SystemBarComp init fail!");
				exception.printStackTrace();
			}
		}
	}

	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		((FrameLayout) findViewById(android.R.id.content))
				.setForeground(getResources().getDrawable(R.drawable.skin_header_bar_shadow));
		if ((this.immersiveEnabled) && (ImmersiveUtils.isSupporImmersive() == 1)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The bar is created at most once and only when systemBarEnabled is set. The
			// translucent flag is set either way.
			if ((!this.systemBarEnabled) || (this.systemBar != null))
				return;
			this.systemBar = new SystemBarCompact(this, true, getResources().getColor(R.color.skin_color_title_immersive_bar));
		}
	}
}
