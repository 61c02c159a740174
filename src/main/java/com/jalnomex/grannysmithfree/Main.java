package com.jalnomex.grannysmithfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Main extends NativeActivity {

	BackgroundThread mThread;
    private class BackgroundThread extends AsyncTask<Object, Integer, Long> {
		
		boolean mWantedWakeLock;
		boolean mCurrentWakeLock;
		boolean mQuitFlag;
		Activity mActivity;
    	
    	BackgroundThread(Activity a) {
    		mActivity = a;
    		mCurrentWakeLock = false;
    		mWantedWakeLock = false;
    		mQuitFlag = false;
    	}
    	
		@Override
		protected  Long doInBackground(Object... dummy) {
			
			// Background thread repeatedly runs this loop at some interval
			while(!isCancelled()) {
				// Each tick, roughly every 50 ms, hands control to onProgressUpdate on the UI
				// thread. The loop runs until onDestroy cancels it, so onPostExecute is never reached.
				publishProgress(0);
				try { 
					Thread.sleep(50); 
				} 
				catch(Exception e) { 
					
				}
			}			
			return 0L;
		}
		
		/**
		 * This runs on the UI thread, which is why the dialog and the window flags are handled
		 * here rather than in command.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			
			// Check if quit dialog is needed; if so put up an "are you sure?" OK/Cancel
			if(mQuitFlag) {
	    		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
	    		dialog.setTitle(R.string.quit_dialog_title);
	    		dialog.setMessage(R.string.quit_dialog_body);
	    		dialog.setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int what) {
	    				mActivity.finish();
	    			}
	    		});
	    		dialog.setNegativeButton(R.string.cancel_button, null);
	    		dialog.show();
	    		
	    		// Cleared after showing so that each quit request produces one dialog, not one per
	    		// tick.
	    		mQuitFlag = false;		
			}
			
			// If always-on mode has been changed, change the window flags appropriately
			if(mCurrentWakeLock != mWantedWakeLock) {	    				
				// Recording the applied state means the window flags change only on a transition,
				// not on every tick.
				mCurrentWakeLock = mWantedWakeLock;
				if(mCurrentWakeLock) {
					mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else {
					mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}            
			
		}
		
		@Override
		protected void onPostExecute(Long result) {
						
		}
    }
    
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
		mThread = new BackgroundThread(this);
		mThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
		
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Movie");
		
		mHandler = new Handler();
    }
    
    protected void onDestroy() {
    	mThread.cancel(true);
    	super.onDestroy();
    }
    
    PowerManager.WakeLock wakeLock;
    private Handler mHandler;
    
    /**
     * The command is split on single spaces and the first token selects the action. Unknown
     * actions, and actions missing a required argument, do nothing and return an empty string.
     */
    @SuppressWarnings("deprecation")
	public String command(String command) {
    	
    	String result = "";
    	
    	String[] args = command.split(" ");
    	if(args.length == 0) {
    		return result;
    	}
    		
    	if(args[0].equals("setalwayson")) {
    		
    		// If an argument was given, check its value
    		if(args.length > 1) {
    			
    			// If the argument is "true", set flag so background thread can set always-on mode
    			if(args[1].equals("true")) {
    				mThread.mWantedWakeLock = true;
    			}

    			// Otherwise, treat the argument as false and set flag so background thread can unset always-on mode
    			else {
    				// Any value other than exactly "true", including "True", turns always-on mode
    				// off.
    				mThread.mWantedWakeLock = false;    				
    			}
    		}
    	} 
    	
    	else if(args[0].equals("getosname")) {	    	
    		result = Build.VERSION.RELEASE;
    	}
    	
    	else if(args[0].equals("getmodelname")) {
    		result = Build.MODEL;
    	}
    	
    	else if(args[0].equals("getdensity")) {
    		DisplayMetrics dm = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(dm);
    		// Returned as a decimal string, for example "240" on a 240 dpi display.
    		result = Integer.toString(dm.densityDpi);
    	}
    	
    	else if(args[0].equals("visiturl")) {
    		
    		// If an argument was given, treat it as a URL and launch a view activity 
			if(args.length > 1) {
		    	// Only the second token is used, so a URL containing a space is cut off at that
		    	// space.
		    	Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(args[1]));
		    	try {
		    		startActivity(myIntent);
		    	}
		    	catch(ActivityNotFoundException e) {
		    	}
			}
    	}
    	
    	else if(args[0].equals("quit")) {
    		
    		// Set quit flag so background thread can put up quit dialog
    		mThread.mQuitFlag = true;
    	}    	
    	
    	return result;
    }
}
