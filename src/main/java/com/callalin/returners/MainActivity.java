/*
 * Unity host activity that keeps the game in immersive fullscreen, passes activity results to the
 * account SDK and ignores the back key. It also exposes helper methods the game can call: version
 * lookup, a synthetic touch release, logging, a packet stub and opening the Facebook page.
 */
package com.callalin.returners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import kr.co.callalin.npaccount.NPAccountForUnity;

public class MainActivity extends UnityPlayerActivity {
	
    private static final String TAG = "Returners";
    /**
     * 0 means the version has not been read yet; initializeVersionCode fills it in onCreate.
     */
    private int versionCode = 0;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TestOnCreate!");
		initializeVersionCode();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @SuppressLint("NewApi")
	@Override protected void onResume() {
        super.onResume();
        // Immersive sticky flags exist from API 19 onward. They are set on each resume, so they
        // are applied again whenever the activity returns to the front.
        if (Build.VERSION.SDK_INT >= 19) {  
        	int uiOptions = 
    				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
        			0x00000004 | 
        			View.SYSTEM_UI_FLAG_FULLSCREEN | 
    				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY ;
        	findViewById(android.R.id.content).setSystemUiVisibility(uiOptions);
        }
    }

    @Override protected void onDestroy() {

        super.onDestroy();
    }
    public void javaCallTest() {
    	Log.d(TAG, "TestJavaCallTest!");
		UnityPlayer.UnitySendMessage("_SceneHandler", "CallFromJavaTest","Called From Java!");
    }
    
    @Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// super runs first, and then the account SDK gets the same request code, result code and
    	// data.
    	NPAccountForUnity.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    };

	/**
	 * Empty body: the back key does nothing.
	 */
	@Override public void onBackPressed() { };
	
	public int getApplicationVersionCode() {
		// Retries the lookup if the value is still 0.
		if (versionCode == 0) { initializeVersionCode(); }
		return versionCode;
	}
	private void initializeVersionCode() {
		try {
			String pName = getPackageName();
			Log.v(TAG, "Package=" + pName);
			
			if (pName == null || pName.isEmpty()) pName = "com.callalin.returners";
			
		    PackageInfo pInfo = getPackageManager().getPackageInfo(pName , 0);
		    versionCode = pInfo.versionCode;
		    
		  } catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    Log.e(TAG, e.toString());
		    
		    // Fixed fallback used when the package is not found. Because it is non-zero, it also
		    // stops getApplicationVersionCode from retrying.
		    versionCode = 99;
		  }
	}
	
	public void simulateTouchUp(float x, float y) {
		long downTime = SystemClock.uptimeMillis();
        // Only an ACTION_UP event is dispatched, stamped 100 ms after its down time; no matching
        // down event is sent.
        long eventTime = SystemClock.uptimeMillis() + 100;

        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
             downTime, 
             eventTime, 
             MotionEvent.ACTION_UP, 
             x, 
             y, 
             metaState
        );
        getWindow().getDecorView().findViewById(android.R.id.content).dispatchTouchEvent(motionEvent);
	}
		
	public void OnLog(String message) {
		Log.v(TAG, "OnLog=" + message);
	}
	
	public int SendPacket(byte[] data) {
		// Logs -1 for a null array, and the method returns 0 whatever the input.
		Log.v(TAG, 
				"SendPacket, bytes count = " + 
				( data ==  null ? -1 : data.length ));
		
		return 0;
	}

	public void openFacebook() {
		Intent fbIntent = new Intent(Intent.ACTION_VIEW);
		
		String fbURL = FacebookLinker.getFacebookPageURL(this);
		fbIntent.setData(Uri.parse( fbURL ));
		
		Log.v(TAG, "Facebook URL=" + fbURL);
		
		startActivity(fbIntent);
	}
}
