/*
 * Static helpers that build MyDialog confirmation dialogs: one calls a phone number, one opens
 * system settings when there is no network, and one sends the user to LoginActivity. Each wires
 * the negative button to dismiss the dialog and the positive button to start an activity and then
 * dismiss. The login dialog is kept in a static field, so a new one is built only while none is
 * showing.
 */
package com.cysanex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.cysanex.tangshanquan.LoginActivity;
import com.cysanex.view.MyDialog;
import com.cysanex.view.ToastView;

public class DialogUtil {
	public static boolean is_show_login = false;
	static MyDialog dia;
	/**
	 * Static, so one listener is shared by all callers. In this class, only dialingToCustomer's
	 * positive button calls it, after the call has started.
	 */
	public static OnDialogClickListener listener;
	
	public static void setOnDialogClickListener(OnDialogClickListener listener_){
		listener = listener_;
	}
	
	public static void dialingToCustomer(final Context context,String content,final String phone) {
        // A null or empty number shows a toast and no dialog; a missing SIM shows a different
        // toast.
        if (phone==null ||"".equals(phone)) {
        	ToastView tv=new ToastView(context, "预约电话不存在");
        	tv.show();
		}else {
			 
	            if(SimUtil.isCanUseSim(context)){
	            	// This local dialog hides the static dia, so phone dialogs do not affect the
	            	// login dialog's showing check.
	            	final MyDialog dia=new MyDialog(context,content+'\n'+phone,true,true);
	            	dia.negative.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dia.dismiss();
						}
					});
	                dia.positive.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 // ACTION_CALL places the call directly instead of opening the dialer,
							 // which requires the call-phone permission.
							 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			                 context.startActivity(intent);
			                 dia.dismiss();
			                 if (listener!=null) {
			                	 listener.onPositiveClick();
							}
						}
					});

	            	dia.show();
	            } else{
	            	ToastView tv=new ToastView(context, "电话卡不存在");
	            	tv.show();
	            }
	            
        }
        
    }
	public static void netSetting(final Context context){
		final MyDialog dia=new MyDialog(context,"当前无可用网络",true,true);
    	dia.negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dia.dismiss();
			}
		});
        dia.positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
                dia.dismiss();
			}
		});
        
    	dia.show();
	}
	public static void login(Context context) {
		login(context,"登录后才可以操作！");
	}
	public static void login(final Context context,String alt) {
    	// While a login dialog is showing, further calls do nothing, so repeated triggers don't
    	// stack dialogs.
    	if (dia==null||!dia.isShow()) {
    		dia=new MyDialog(context,alt,true,true);
        	dia.negative.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dia.dismiss();
    			}
    		});
            dia.positive.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				  Intent intent = new Intent();
                      // Uses the context passed to the call that built this dialog.
                      intent.setClass(context, LoginActivity.class);
                      context.startActivity(intent);
                      dia.dismiss();
    			}
    		});
            
        	dia.show();
		}
		
	}
	
	public interface OnDialogClickListener{
		public void onPositiveClick();
		public void onNegativeClick();
	}
	

	
	 
}
