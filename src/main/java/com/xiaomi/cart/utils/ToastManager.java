/*
 * Shows error-style IndicatorDialog messages through one shared instance, keeping at most one such
 * dialog open. Each show call dismisses the previous dialog first, then builds a new one only when
 * PluginUtils.context is set.
 */
package com.xiaomi.cart.utils;

import android.widget.Toast;

import com.xiaomi.cart.PluginUtils;
import com.xiaomi.smarthome.common.ui.dialog.IndicatorDialog;

public class ToastManager {
	 public static ToastManager  getInstance(){
		 return Holder.INSTANCE;
	 }
	 /**
	  * The holder class is loaded on the first getInstance call, so the instance is created lazily
	  * and exactly once under JVM class initialization.
	  */
	 private static class Holder{
	     public static final ToastManager INSTANCE=new ToastManager();
	 }
	 private IndicatorDialog dialog=null;
	 private void dismissDialog(){
		 if(dialog!=null){
			 dialog.dismiss();
		 }
		 // The field is cleared even when no dialog existed, so the next call has nothing stale to
		 // dismiss.
		 dialog=null;
	 }
	public void showText(String message){
		dismissDialog();
		// With no context nothing new is shown, but the old dialog has still been dismissed.
		if (PluginUtils.context!=null) {
		   dialog = new IndicatorDialog(PluginUtils.context).setDisplayMode(IndicatorDialog.MODE_ERROR).setMessage(message);
		   dialog.show();
		}
	}
	public void showTextResource(int messageId){
		dismissDialog();
		if (PluginUtils.context!=null) {
		   dialog = new IndicatorDialog(PluginUtils.context).setDisplayMode(IndicatorDialog.MODE_ERROR).setMessageRes(messageId);
		   dialog.show();
		}
	}
	public void showTextWithCheck(int messageId,boolean isCenter) {
		dismissDialog();
		if (PluginUtils.context!=null) {
		   // isCenter only picks the duration: true gives Toast.LENGTH_LONG and false gives
		   // Toast.LENGTH_SHORT.
		   dialog = new IndicatorDialog(PluginUtils.context).setDisplayMode(IndicatorDialog.MODE_ERROR).setToastDuration(isCenter?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).setMessageRes(messageId);
		   dialog.show();
		}
	}
}
