/*
 * Tracks phone call state in the static inCall flag and in LockScreenViewManager.idle. Any
 * broadcast other than an outgoing call registers a call-state listener and resets both to idle.
 * The listener then updates the flags as the state changes. When a call is answered it closes the
 * floating lock-screen window. When the phone rings it may pause video and briefly turns the
 * screen on.
 */
package com.quabemex.dianjing.ui.iview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.LockScreenViewManager;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.webView.NewsLeftActivity;
import com.quabemex.dianjing.ui.webView.News_Base_Fragment;
import com.quabemex.dianjing.util.LogUtil;

import wei.mark.standout.StandOutWindow;

public class PhoneReceiver extends BroadcastReceiver {
    /**
     * True while ringing or off-hook. False on idle, and also whenever onReceive handles a
     * non-outgoing broadcast.
     */
    public static boolean inCall=false;
    /**
     * Context from the latest onReceive; the listener uses it to send the pause broadcast and to
     * get PowerManager.
     */
    private  Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext=context;
        // Outgoing calls are only logged and register no listener.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            LogUtil.log("liym","PhoneReceiver==>拨出");
        }else{
            LogUtil.log("liym","onReceive,PhoneReceiver==>来电32");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            LockScreenViewManager.idle=true;
            inCall=false;
        }
    }



    PhoneStateListener phoneStateListener = new PhoneStateListener() {

         @Override
         public void onCallStateChanged(int state, String incomingNumber) {
             LogUtil.log("liym","listener,PhoneReceiver==>"+state);
             super.onCallStateChanged(state, incomingNumber);
             switch (state) {
             case TelephonyManager.CALL_STATE_IDLE://空闲
                 LockScreenViewManager.idle=true;
     			inCall=false;
                 if(AppConfig.musicActivityOpen!=1&&NewsLeftActivity.isNewsleftDetail){
                 }

                 break;
             case TelephonyManager.CALL_STATE_OFFHOOK://接听
                 LogUtil.log("liym","PhoneReceiver==>接听");
                 inCall=true;
                 LockScreenViewManager.idle=false;
                 LockScreenViewManager.idle=false;

                 // Closes window id 0 of the StandOutWindow opened for LockScreenActivity, using
                 // the application-wide AppContext.context.
                 StandOutWindow.close(AppContext.context, LockScreenActivity.class, 0);

                 break;
             case TelephonyManager.CALL_STATE_RINGING://响铃
                 LockScreenViewManager.idle=false;
                 LogUtil.log("liym","PhoneReceiver=》响铃:来电号码"+incomingNumber);

                 // Sends the "com.dianjing.video.onpause" broadcast only when
                 // News_Base_Fragment.catetory is "shipin".
                 if(News_Base_Fragment.catetory.equals("shipin")){
                     Intent play_ = new Intent();
                     play_.setAction("com.dianjing.video.onpause");
                     appContext.sendBroadcast(play_);
                 }
                 LockScreenViewManager.idle=false;
                 inCall=true;
                 acquireWakeLock();


                 break;
             }
         }
     };
    
    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE keeps
     * it from going dark at once when the lock is released. The release follows straight away,
     * before the 5000 ms timeout runs out.
     */
    private void acquireWakeLock(){
        // 获取电源管理器对象
    	PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE); 
		PowerManager.WakeLock m_wakeObj = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP |PowerManager.ON_AFTER_RELEASE, ""); 
		m_wakeObj.acquire(5000);
		m_wakeObj.release();
    }
}
