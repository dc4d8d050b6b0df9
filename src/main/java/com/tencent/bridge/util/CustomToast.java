/*
 * Builds top-anchored toasts from an inflated padqq_toast_base view. The static factories create
 * an instance, set an icon chosen by type, a message from a string resource and a duration, and
 * show() turns them into a Toast. Icon and message are kept as fields and only written into the
 * view in buildToast, so the setters must be called before show. On boards whose name contains
 * mx2, the toast is pushed down by the status bar height; elsewhere it sits at the top edge.
 */
package com.tencent.bridge.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bridge.R;

/**
 * PadQQ式的Toast
 *
 */
public class CustomToast extends LinearLayout {

	private LayoutInflater m_inflater;
	private final View contentView;
	private Context context;
	private Resources resources;

	private Drawable icon = null;
	private CharSequence message = null;
	private int duration = 0;

	public CustomToast(Context context) {
		super(context);
		// The Toast is built on the application context, while the resources come from the given
		// context.
		this.context = context.getApplicationContext();
		this.resources = context.getResources();
		this.m_inflater = LayoutInflater.from(context);
		// The view is inflated without attaching, so it becomes the Toast's view rather than a
		// child of this layout.
		contentView = m_inflater.inflate(R.layout.padqq_toast_base, this, false);
	}

	/**
	 * 获得Toast图标的资源ID
	 *
	 * @param icon
	 *            TOAST主图标的类型
	 * @return Toast图标的资源ID
	 */
	public static int getIconRes(int icon) {
		int iconRes = R.drawable.common_alert_icon;
		// Only type 2 maps to the correct icon; any other type, including the 0 used by makeToast,
		// gets the alert icon.
		switch (icon) {
			case 2:
				iconRes = R.drawable.setting_icons_correct;
				break;
		}
		return iconRes;
	}

	/**
	 * 构造QQToast
	 *
	 * @param context
	 * @param strId
	 * @param duration
	 *            0-short,1-long
	 * @return
	 */
	public static CustomToast makeToast(Context context, int strId, int duration) {
		return makeToastWithIcon(context, 0, strId, duration);
	}

	/**
	 * 构造带图标的QQToast
	 *
	 * @param context
	 * @param icon
	 *            主图标的类型
	 * @param stringRes
	 *            主信息
	 * @param duration
	 *            0-short,1-long
	 * @return 构造好提示信息对象
	 */
	public static CustomToast makeToastWithIcon(Context context, int icon, int stringRes, int duration) {
		CustomToast toast = new CustomToast(context);
		toast.setIconRes(getIconRes(icon));
		toast.setMessageRes(stringRes);
		toast.setDuration(duration);
		return toast;
	}

	public static boolean isMx2Device() {
		return Build.BOARD.contains("mx2");
	}

	public int getStatusBarHeight() {
		int statusBarHeight;
		try {
			Resources resource = Resources.getSystem();
			int resourceId = resource.getIdentifier("status_bar_height", "dimen", "android");
			// An identifier of 0 from getIdentifier makes this lookup throw, which falls through
			// to the estimate.
			statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			// This estimates 25dp rounded to pixels; at density 2.0 this gives 50.5, truncated to
			// 50.
			statusBarHeight = (int) ((resources.getDisplayMetrics().density * 25.0F) + 0.5);
		}
		return statusBarHeight;
	}

	/**
	 * 构造Toast对象
	 *
	 * @param offset
	 *            y偏移量
	 * @return 构造好Toast对象
	 */
	public Toast buildToast(int offset) {
		Toast toast = new Toast(context);

		// 图标
		ImageView iv = (ImageView) contentView.findViewById(R.id.qqtoast_icon);
		// A null icon or message leaves the layout's default in place.
		if (iv != null && icon != null) {
			iv.setImageDrawable(icon);
		}

		TextView tv = (TextView) contentView.findViewById(R.id.qqtoast_msg);
		if (tv != null && message != null) {
			tv.setText(message);
		}
		// The toast stretches across the screen width and is shifted down by offset pixels from
		// the top.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, offset);
		toast.setView(contentView);
		toast.setDuration(duration);
		return toast;
	}

	/**
	 * 显示Toast；MX2设备上按状态栏高度向下偏移。
	 */
	public void show() {
		if (isMx2Device()) {
			buildToast(getStatusBarHeight()).show();
		} else {
			buildToast(0).show();
		}
	}

	/**
	 * 设置toast的主图标
	 *
	 * @param resid
	 *            主图标的资源ID
	 */
	public void setIconRes(int resid) {
		setIcon(resources.getDrawable(resid));
	}

	/**
	 * 设置toast的主图标
	 *
	 * @param icon
	 *            主图标
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * 设置提示信息
	 *
	 * @param msg
	 *            提示信息
	 */
	public void setMessage(CharSequence msg) {
		this.message = msg;
	}

	public void setMessageRes(int stringRes) {
		setMessage(resources.getString(stringRes));
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
