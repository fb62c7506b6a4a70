/*
 * Button that repeats a callback while it is held down. ACTION_DOWN sets the pressed flag and
 * starts an AsyncTask that loops, sleeping delayMillis and then publishing progress. Each progress
 * update calls the listener on the main thread. ACTION_UP or ACTION_CANCEL clears the flag and
 * resets LockPage.loadCount, and the loop ends after its current sleep. setLongPressListener must
 * be called before the first press, because notifyLongPress calls the listener without a null
 * check.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import com.quabemex.dianjing.ui.page.LockPage;

/**
 * 长按视图
 *
 */
public class LongPressView extends Button {
    //是否按下
    private boolean pressed=false;
    //长按事件回调
    private OnLongPressListener listener;
    /**
     * Interval in milliseconds between callbacks; it is 0 until set. Example with 500 and a
     * release at 1.6 s: callbacks fire at 500, 1000 and 1500, then once more at 2000, because the
     * flag is checked only before each sleep.
     */
    private int delayMillis;

    public LongPressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press starts a background loop that fires the listener every delayMillis until
        // ACTION_UP or ACTION_CANCEL clears pressed.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            pressed=true;
            new PressTask().execute();
            Log.i("touchlog","按下");
        }else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
            LockPage.loadCount=0;
            pressed=false;
            Log.i("touchlog","弹起");
        }
        // Returning the superclass result keeps normal Button click and press handling working.
        return super.onTouchEvent(event);
    }

    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    //设置长按回调和时间间隔
    public void setLongPressListener( OnLongPressListener listener,int delayMillis){
        this.listener=listener;
        this.delayMillis=delayMillis;
    }
    class PressTask extends AsyncTask<Void,Integer,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            //长按时间循环
            while (pressed){
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(0);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishPress(aVoid);
        }
        protected void finishPress(Void aVoid){

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            notifyLongPress(values);
        }
        protected void notifyLongPress(Integer... values){
            // Runs on the main thread because it is reached through onProgressUpdate.
            listener.onLongPress();

        }
    }
    public interface OnLongPressListener {
        void onLongPress();
    }
}
