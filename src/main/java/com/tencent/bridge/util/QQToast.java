/*
 * Builds toasts from a custom layout holding an icon and a message, placed at the top of the
 * screen across its full width. A QQToast inflates its layout once in the constructor. The setters
 * or the makeText factories store the icon, text and duration, and create copies them into that
 * view and attaches it to a new Toast at the requested vertical offset. show() picks the offset
 * itself: zero, or the status bar height when Build.BOARD contains mx2. show(int) and
 * showByDefaultOffset take an explicit offset instead.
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

public class QQToast extends LinearLayout{
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Resources mResources = null;
	/**
	 * Inflated once and reused, so every Toast made by create from this instance shows the same
	 * view object.
	 */
	private final View mRoot;

    /**
     * Stays null when no icon is set; create then leaves whatever image the layout already
     * defines.
     */
    private Drawable		icon = null;
    private CharSequence	message = null;
    private int 			mDuration = Toast.LENGTH_SHORT;

    public static final int ICON_NONE = -1;
    public static final int ICON_DEFAULT = 0;
    public static final int ICON_ERROR = 1;
    public static final int ICON_SUCCESS = 2;

    public void setToastIcon(Drawable icon) {
    	this.icon = icon;
    }

    public void setToastIcon(int iconResId) {
    	setToastIcon(mResources.getDrawable(iconResId));
    }

    public void setToastMsg(CharSequence msg) {
    	message = msg;
    }

    public void setToastMsg(int msgResId) {
    	setToastMsg(mResources.getString(msgResId));
    }

    public void setDuration(int dura) {
    	mDuration = dura;
    }
    /**
     * Only ICON_SUCCESS maps to its own drawable. ICON_DEFAULT, ICON_ERROR and any other value
     * fall through to the alert icon.
     */
    public static  int getIconRes(final int type){
        int iconId = R.drawable.common_alert_icon;
        switch(type){
            case ICON_SUCCESS:
                iconId = R.drawable.setting_icons_correct;
                break;
        }
        return iconId;
    }

    public QQToast(Context context) {
    	super(context);
    	// The Toast itself is created with the application context, while the resources and the
    	// inflater come from the context passed in.
    	mContext = context.getApplicationContext();

    	mResources = context.getResources();
    	mInflater = LayoutInflater.from(context);
        mRoot = mInflater.inflate(R.layout.padqq_toast_base, this, false);
    }

    public Toast create(int yOffset) {
    	Toast toast = new Toast(mContext);
        final View root = mRoot;
        //设置图标
        ImageView iv = (ImageView)root.findViewById(R.id.qqtoast_icon);
        if(iv != null && icon != null) {
            iv.setImageDrawable(icon);
        }

        //设置文字
        TextView tv = (TextView)root.findViewById(R.id.qqtoast_msg);
        if(tv != null && message != null) {
            tv.setText(message);
        }
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
        toast.setView(root);
        toast.setDuration(mDuration);
        return toast;
    }


    public static QQToast makeText(final Context context, final int type, CharSequence msg, final int duration){
        QQToast toast = new QQToast(context);
        // ICON_NONE skips the icon entirely, so the layout's own image is left untouched.
        if (type != ICON_NONE) {
            toast.setToastIcon(getIconRes(type));
        }
        toast.setToastMsg(msg);
        toast.setDuration(duration);
        return toast;
    }

    public static QQToast makeText(final Context context, final int type, final int msgid, final int duration){
        QQToast toast = new QQToast(context);
        if (type != ICON_NONE) {
            toast.setToastIcon(getIconRes(type));
        }
        toast.setToastMsg(msgid);
        toast.setDuration(duration);
        return toast;
    }

    public static QQToast makeText(final Context context, CharSequence msg, final int duration){
        return makeText(context, QQToast.ICON_DEFAULT, msg, duration);
    }

    public static QQToast makeText(final Context context, final int msgid, final int duration){
        return makeText(context, QQToast.ICON_DEFAULT, msgid, duration);
    }

    public static boolean isMX2(){
        return Build.BOARD.contains("mx2");
    }
    public int getStatusBarHeight(){
        int height = 0;
        try{
            Resources systemResources = Resources.getSystem();
            // If the identifier is not found, getIdentifier returns 0 and getDimensionPixelSize
            // throws, which sends control to the fallback below.
            int resourceId = systemResources.getIdentifier("status_bar_height",
                    "dimen", "android");
            height = systemResources.getDimensionPixelSize(resourceId);

        }catch (Exception e){
            //default
            final float scale =  mResources.getDisplayMetrics().density;
            // Falls back to 25 density-independent pixels, rounded to the nearest pixel. At
            // density 2.0 this is (int)(50.5) = 50 pixels.
            height = (int)(25*scale+0.5);
        }
        return height;
    }

    /**
     * 显示通知
     */
    public void show() {
        if(isMX2()){
             int offset = getStatusBarHeight();
             create(offset).show();
        }else{
             create(0).show();
        }
    }


    /**
     * 显示通知
     * @param offset
     * @return 返回Toast
     */
    public Toast show(final int offset) {
        Toast toast = create(offset);
        toast.show();
        return toast;
    }

    public static void showByDefaultOffset(Context context ,String msg ,int duration){
        // The offset is the title bar height dimension, pushing the toast that many pixels down
        // from the top. The message is shown with ICON_DEFAULT.
        int offset = context.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        QQToast toast = QQToast.makeText(context,msg, duration);
        toast.show(offset);
    }

}
