/*
 * Static helpers for centered toasts and one shared loading dialog. Toasts are skipped when isShow
 * is false or the text is null or empty. showShort reuses one Toast so repeated calls replace its
 * text, while showLong and show create a new one each time. The loading dialog lives in one static
 * field. The show methods set isCancelable, which createLoadingDialog then reads, and
 * cancelProgressDialog closes the dialog and clears the field.
 */
package com.dorrobex.hkplayer.zhaofei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

/**
 * Toast提示框显示
 */
@SuppressLint("InflateParams")
public class UIUtils {
	/**
	 * Global switch: when false, every toast method returns without showing anything.
	 */
	public static boolean isShow = true;
	/**
	 * Created on the first showShort and reused afterwards; cancelMyToast cancels only this
	 * instance, not the toasts from showLong or show.
	 */
	public static Toast toast = null;
	private static Dialog dialog ;
	/**
	 * Read by createLoadingDialog for both back-key and outside-touch cancelling. It stays at
	 * whatever the last show call set, starting at false.
	 */
	private static boolean isCancelable = false;
	

	/**
	 * 显示短Toast
	 *
	 * @param sequence 显示的文字
	 */
	public static void showShort(CharSequence sequence) {
		if (!TextUtils.isEmpty(sequence)) {
			if (isShow) {
				if (toast != null) {
					toast.setText(sequence);
					toast.setDuration(Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(UZApplication.instance(),
							sequence, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				toast.show();
			}
		}
	}

	public static void showLong(CharSequence sequence) {
		if (!TextUtils.isEmpty(sequence)) {
			if (isShow) {
				Toast toast = Toast.makeText(UZApplication.instance(), sequence,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	public static void show(CharSequence sequence, int duration) {
		if (!TextUtils.isEmpty(sequence)) {
			if (isShow) {
				Toast toast = Toast.makeText(UZApplication.instance(), sequence,
						duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	public static void cancelMyToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
	
	/**
	 * Nulling the field lets the next show method create a fresh dialog.
	 */
	public static void cancelProgressDialog(){
	        if(dialog != null) {
	        	dialog.cancel();
	            dialog = null;
	        }
 	}
	
	/**
	 * The int, and the three-argument, overloads do nothing while a dialog is already showing. The
	 * String-only overload below always replaces it.
	 */
	public static void showLoadingProgressDialog(Activity activity,int stringId){
		if (dialog == null || !dialog.isShowing()) {
			cancelProgressDialog();
			// No dialog is created for a finishing activity, so dialog stays null.
			if (!activity.isFinishing()){
				isCancelable = true;
				dialog = createLoadingDialog(activity, activity.getString(stringId));
				dialog.show();
			}
		}
	}
	
	public static void showLoadingProgressDialog(Activity activity,String msg){
		cancelProgressDialog();
		if (!activity.isFinishing()){
			isCancelable = true;
			dialog = createLoadingDialog(activity, msg);
			dialog.show();
		}
	}
	
	public static void showLoadingProgressDialog(Activity activity,int stringId,boolean isCancel){
		if (dialog == null || !dialog.isShowing()) {
			cancelProgressDialog();
			if (!activity.isFinishing()){
				isCancelable = isCancel;
				dialog = createLoadingDialog(activity, activity.getString(stringId));
				dialog.show();
			}
		}
	}
	
	public static void showLoadingProgressDialog(Activity activity,String msg,boolean isCancel){
		if (dialog == null || !dialog.isShowing()) {
			cancelProgressDialog();
			if (!activity.isFinishing()){
				isCancelable = isCancel;
				dialog = createLoadingDialog(activity, msg);
				dialog.show();
			}
		}
	}
	
	 /**
	  * The dialog's cancelability comes from isCancelable, not from a parameter, so a direct call
	  * uses the value set by the last show method.
	  */
	 public static Dialog createLoadingDialog(Activity activity,String msg) {

		  LayoutInflater inflater = LayoutInflater.from(activity);
		  View v = inflater.inflate(UZResourcesIDFinder.getResLayoutID("hkezviz_progress_dialog"), null);// 得到加载view
		  LinearLayout layout = (LinearLayout) v.findViewById(UZResourcesIDFinder.getResIdID("dialog_view"));// 加载布局
		  // 显示动画的ImageView
		  ImageView loadingImage = (ImageView) v.findViewById(UZResourcesIDFinder.getResIdID("dialog_img"));
		  TextView tipTextView = (TextView) v.findViewById(UZResourcesIDFinder.getResIdID("dialog_tipTextView"));// 提示文字
		  // 加载动画
		  Animation loadingAnimation = AnimationUtils.loadAnimation(activity,UZResourcesIDFinder.getResAnimID("hkezviz_loading_animation"));
		  // 使用ImageView显示动画
		  loadingImage.startAnimation(loadingAnimation);
		  tipTextView.setText(msg);// 设置加载信息

		  Dialog loadingDialog = new Dialog(activity,UZResourcesIDFinder.getResStyleID("hkezviz_loading_dialog"));// 创建自定义样式dialog

		  if(null != loadingDialog.getWindow()){
			  // Replaces the window background with a default ColorDrawable, so only the inflated
			  // layout is visible behind the content.
			  loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
		  }
		  loadingDialog.setCancelable(isCancelable);// 是否可以用"返回键"取消
		  loadingDialog.setCanceledOnTouchOutside(isCancelable);
		  loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.MATCH_PARENT,
		    LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		  return loadingDialog;

	 }
}
