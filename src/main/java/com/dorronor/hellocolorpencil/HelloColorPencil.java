/*
 * Hosts a drawing surface whose work is done by native code reached through the static methods of
 * actFrameVfJni. onCreate shows a starter layout and starts in-app billing, then a five-second
 * timer posts onInitVF to the main thread, which builds the GLSurfaceView, swaps it in and leaves
 * a progress dialog up until dismissProgressDlg is called. Touches, the back key, lifecycle
 * events, image picking, sharing and billing results are all forwarded to actFrameVfJni. Work
 * reaches three threads: the main thread through vfhandler or runOnUiThread, and the GL thread
 * through queueEvent. The static mVFInitialized flag, set only by setVFInit, gates the native
 * pause, destroy and IAP request calls.
 */
package com.dorronor.hellocolorpencil;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorronor.hellocolorpencil.util.IabHelper;
import com.dorronor.hellocolorpencil.util.IabResult;
import com.dorronor.hellocolorpencil.util.Inventory;
import com.dorronor.hellocolorpencil.util.Purchase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HelloColorPencil extends Activity implements View.OnTouchListener {
	/**
	 * Used as the subfolder name when updateMedia builds the path of a saved image.
	 */
	public static String sAppName = "HelloColorPencil";

	/**
	 * Both request codes are checked in onActivityResult, and only after the billing helper has
	 * declined the result.
	 */
	protected static final int REQ_CODE_PICK_PICTURE = 10000;
	protected static final int REQ_CODE_SHARE_IMAGE = 10001;  
	
	/**
	 * These flags are static, so every instance of the activity shares them. mVFInitialized is
	 * reset in onInitVF and set only by setVFInit; mIAPEnabled is set only by the billing setup
	 * listener.
	 */
	private static boolean mVFInitialized = false, mIAPEnabled = false;
	private GLSurfaceView mGLSurfaceView;

	public String CAULY_APP_CODE = "YOUR_CAULY_APP_CODE";
	
	// Set to true if using In-App-Purchase, false disables IAP feature.
	public boolean
		__APP_FOR_GOOGLE_MARKET = true;

	/**
	 * Bound to the main thread's looper in onCreate, before billing setup starts, so the billing
	 * listeners below can always post through it.
	 */
	Handler vfhandler = null;
	Timer myTimer = null;
	
	/**
	 * Null means no dialog is showing. The null check in onInitVF shows the dialog at most once,
	 * and dismissProgressDlg clears the field again.
	 */
	ProgressDialog mProgDlg = null;
	
	//======================================  IN-APP BILLING ======================================//
	// The helper object
	IabHelper mHelper;
	
	/**
	 * Passed to launchPurchaseFlow so that handleActivityResult can recognise the purchase result
	 * when it comes back through onActivityResult.
	 */
	static final int RC_REQUEST = 10001; // arbitrary code request to Google Play IAB
	
	/**
	 * Stays null until the first inventory query succeeds; while it is null, getIAPItemFlag falls
	 * back to the flags stored in PropertyUtil.
	 */
	Inventory mIABInventory = null;
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    // On failure, or once the helper has been disposed, this returns without touching the
	    // cached inventory or the stored flags. On success it caches the inventory and writes each
	    // SKU as a persisted YES or NO property, and then notifies the native side.
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        Log.d("GM", "Query inventory finished.");
	        if (mHelper == null) return;
	        // Is it a failure?
	        if (result.isFailure()) {
	            Log.e("GM", "Failed to query inventory: " + result);
	            return;
	        }
	       
	        Log.d("GM", "Query inventory was successful.");
	        
	        mIABInventory = inventory;
	        
	        // Only owned SKUs are visited, so a SKU that is no longer owned keeps whatever value
	        // it already had in PropertyUtil.
	        List<String> items = inventory.getAllOwnedSkus();
	        for (final String item:items) {
	        	if (inventory.hasPurchase(item)) {
	        		PropertyUtil.getInstance().setProperty(item, "YES");
	        		PropertyUtil.getInstance().storeProperty(item);
	        	}
	        	else {
	        		PropertyUtil.getInstance().setProperty(item, "NO");
	        		PropertyUtil.getInstance().storeProperty(item);
	        	}
        		
	        }
	        
	        // Posted after the properties are stored, so a native read through getIAPItemFlag sees
	        // the new inventory.
	        vfhandler.post(new Runnable() {
		        @Override
		        public void run() {
		        	actFrameVfJni.onCallbackIAPItemStateChange();
		        }
		    });
	    }
	};
		
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    // A successful purchase starts an asynchronous re-query whose listener updates the flags
	    // later. The native purchased callback is posted whatever the outcome, so it can run
	    // before that re-query has finished.
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        if (mHelper == null) return;
	        
	        if (purchase == null) {
	        	Log.d("GM", "Purchase is finished with null");
	        }
	        else {
	        	Log.d("GM", "Purchase finished: " + result + ", purchase: " + purchase);
	        }

	        if (result.isSuccess()) {
	        	mHelper.queryInventoryAsync(mGotInventoryListener);
	        }
	        vfhandler.post(new Runnable() {
	            @Override
	            public void run() {
	            	actFrameVfJni.onCallbackIAPItemPurchased();
	            }
	        });
	   }
	};
	
	
	// Layout holding the OpenGL ES view.
	private FrameLayout mLayout = null;
	
    /**
     * Toggled from the options menu. While it is true, onTouch drops every event whose tool type
     * is 0, i.e. neither stylus nor eraser.
     */
    private boolean mPenOnlyMode = false;

    /**
     * bMultiTouchStarted is set when a second pointer goes down and cleared on up or cancel;
     * bMultiTouchMoved records whether a move arrived while it was set.
     */
    protected boolean bMultiTouchMoved = false;
	protected boolean bMultiTouchStarted = false;
	protected boolean bSingleTouch = false;
	
	/**
	 * Tool type of the latest event as returned by getSPenTouchType: 0 for none detected, 1 for
	 * pen, 2 for eraser. Type 1 doubles the pressure.
	 */
	protected int iPen = -1;
	
	protected int nTouchPointerID = -1;
	
	protected float mPr = 1.0f;
	
	/**
	 * Fixes the size of the slot arrays when they are created, so changing it later would not
	 * resize them. A third finger finds no free slot and is ignored.
	 */
	protected int MAX_TOUCHES = 2;

	/**
	 * Parallel per-slot arrays. Valid means the slot is bound to pointer id mTouchID; Tracked
	 * means it has already been matched within the current event. X/Y hold the current position
	 * and PX/PY the previous one. Pen keeps the tool type from touch-down and is reported on every
	 * later move and up.
	 */
	protected boolean[] mTouchTracked = new boolean[MAX_TOUCHES];
	protected boolean[] mTouchValid = new boolean[MAX_TOUCHES];
	protected float[] mTouchX = new float[MAX_TOUCHES];
	protected float[] mTouchY = new float[MAX_TOUCHES];
	protected float[] mTouchPX = new float[MAX_TOUCHES];
	protected float[] mTouchPY = new float[MAX_TOUCHES];
	protected int[] mTouchID = new int[MAX_TOUCHES];
	protected int[] mTouchPen = new int[MAX_TOUCHES];

	private Uri mImageCaptureUri = null;
	/**
	 * Kept so the shared file can be deleted once the share chooser returns.
	 */
	private String mSharePath = null;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        setContentView(R.layout.main);

        // The dialog does not block, so setup below still runs; the app only finishes when the
        // user presses OK.
        boolean extReady = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!extReady) {
            AlertDialog.Builder  alert = new AlertDialog.Builder(this);
            alert.setIcon(android.R.drawable.ic_dialog_alert);

            alert.setMessage("Cannot Find Device Storage for App Data");
            alert.setPositiveButton("OK",
            		new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dlg, int which) {
	                        dlg.dismiss();
	                        finish();
	                    }
                    }
            );
                
            alert.show();            	
        }
        
        vfhandler = new Handler();

        //=========================  IN-APP BILLING ==========================//
        if (__APP_FOR_GOOGLE_MARKET) {
	        // compute your public key and store it in base64EncodedPublicKey
	        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	        // Create the helper, passing it our context and the public key to verify signatures with
	        Log.d("GM", "Creating IAB helper.");
	        // Setup is asynchronous. mIAPEnabled stays false until the listener reports success,
	        // so requestIAPData and restoreIAPItems do nothing before then.
	        mHelper = new IabHelper(this, base64EncodedPublicKey);
	        
	        // enable debug logging (for a production application, you should set this to false).
	        mHelper.enableDebugLogging(false);
	        
	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        Log.d("GM", "Starting setup IAB helper.");
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                Log.d("GM", "Setup finished.");
	
	                if (!result.isSuccess()) {
	                    // Oh noes, there was a problem.
	                    Log.e("GM", "Problem setting up in-app billing: " + result); 
	                    // Leaves billing disabled for the whole process, because the flag is
	                    // static.
	                    mIAPEnabled = false;
	                    return;
	                }
	                
	                // Have we been disposed of in the meantime? If so, quit.
	                if (mHelper == null) {
	                	Log.e("GM", "Problem setting up in-app billing: null helper");
	                	mIAPEnabled = false;
		                return;
	                }
	
	                // IAB is fully set up. Now, let's get an inventory of stuff we own.
	                Log.d("GM", "Setup successful. Querying inventory.");
	                mIAPEnabled = true;
	                mHelper.queryInventoryAsync(mGotInventoryListener);
	            }
	        });
	    }
        //==================================================================//
        //Delay Initialize VF Loading
        TimerTask myTask = new TimerTask() {
        	@Override
        	public void run() {
    	        // TimerTask runs on the Timer's background thread, so the post is needed to build
    	        // views in onInitVF on the main thread.
    	        vfhandler.post(new Runnable() {
		            @Override
		            public void run() {
			            onInitVF();
		            }
		        });
        	}
        };       
        
        myTimer = new Timer();
   
        // One-shot delay; onDestroy cancels the timer, which drops the task if it has not run yet.
        myTimer.schedule(myTask, 5000); //Wait 5 secs
    }

	public void onInitVF() {
		
		// Keeps isVFInit false until setVFInit is called, so onPause and onDestroy make no native
		// calls against a half-built surface.
		mVFInitialized = false;
		
        mGLSurfaceView = new GLSurfaceView(this);
        
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor in the lower,
        // so 0x20000 means 2.0 and 0x10000 means 1.0.
        int verGLES = info.reqGlEsVersion;
        if (verGLES >= 0x20000) {
        	Log.i("OpenGLES", "This Machine support OpenGL ES 2.0");
        	mGLSurfaceView.setEGLContextClientVersion(2);
        }
        else if (verGLES >= 0x10000) {
        	Log.i("OpenGLES", "This Machine support OpenGL ES 1.0");
        	mGLSurfaceView.setEGLContextClientVersion(1);
        }
        else {
        	Log.e("OpenGLES", "This Machine not support OpenGL ES");
        	finish();
        }
        
        mGLSurfaceView.setEGLContextClientVersion(2);
        
        mGLSurfaceView.setRenderer(new actFrameVfRenderer(this));
        mGLSurfaceView.setOnTouchListener(this);
        
        mLayout = new FrameLayout(this);
        mLayout.addView(mGLSurfaceView);
        // The native bridge is given the context and activity before the surface is shown, so it
        // can call back into this activity.
        actFrameVfJni.setContext(this);
        actFrameVfJni.setActivity(this);
        
        final Context pencil= this;
        // This already runs on the main thread, so the runnable executes at once. The order
        // matters because addLegacyOverflowButton throws unless setContentView has created the
        // decor view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (mProgDlg == null) {
            		mProgDlg = ProgressDialog.show(pencil, null, "Loading Resources...", true);
            		Log.i("UI", "start progress");
            	}
    	    	
    	        Log.i("UI", "set content view");
    	    	setContentView(mLayout);
    	    	addLegacyOverflowButton(getWindow());
            }
    	});
	}
	
	/**
	 * Reads the FLAG_NEEDS_MENU_KEY constant by reflection so the code compiles and runs on builds
	 * where it is absent; in that case the flag is simply not added.
	 */
	public void addLegacyOverflowButton(Window window) {
	    if (window.peekDecorView() == null) {
	        throw new RuntimeException("Must call addLegacyOverflowButton() after setContentView()");
	    }
	    
	    try {
	        window.addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
	    } catch (NoSuchFieldException e) {
	        // Ignore since this field won't exist in most versions of Android
	    } catch (IllegalAccessException e) {
	        Log.w("AL", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
	    }
	}
	
	/**
	 * Callable from any thread; the null check turns a repeat call into a no-op.
	 */
	public void dismissProgressDlg() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (mProgDlg != null) {
            		Log.i("UI", "dismiss progress");
	    	        mProgDlg.dismiss();
	    	        mProgDlg = null;
            	}
            }
    	});
	}
	
	/**
	 * Inflates the menu that offers the opposite mode. onOptionsMenuClosed clears the menu, so
	 * each opening inflates a fresh one without duplicate items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mPenOnlyMode) {
			getMenuInflater().inflate(R.menu.pen_touch_mode, menu);
		}
		else {
			getMenuInflater().inflate(R.menu.pen_only_mode, menu);
		}
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The new mode takes effect from the next touch event on.
    	if (item.getItemId() == R.id.menu_pen_only_mode){
    		mPenOnlyMode = true;
    	}
    	else  if (item.getItemId() == R.id.menu_pen_touch_mode){
    		mPenOnlyMode = false;
    	}
        return true;
    }
    
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        menu.clear();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// mGLSurfaceView is null during the first five seconds, so lifecycle calls in that window
		// do nothing to it.
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onResume();
		}	        
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onPause();
			
			// The native pause is sent only after setVFInit has been called.
			if (isVFInit())
				actFrameVfJni.onPause();
		}			
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling drops a still-pending delayed init if the activity is destroyed within the
		// first five seconds.
		myTimer.cancel();
		if (isVFInit()) {
			 actFrameVfJni.onDestroy();
		}
		
		// very important:
        {
        	 // destroy billing helper:
        	 if (__APP_FOR_GOOGLE_MARKET) {
        		 Log.d("GM", "Destroying helper.");
		    	 // Setting the field to null is what makes the billing listeners and
		    	 // onActivityResult return early from now on.
		    	 if (mHelper != null)   {
		            mHelper.dispose();
		            mHelper = null;
		    	 }
        	 }
         }	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		
		// Back is consumed and passed to native code; the activity itself is not finished here.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			actFrameVfJni.onButtonBack();
			rv = true;
		}
		else {
			rv = super.onKeyDown(keyCode, event);
		}
		
		return rv;
	}
	
	//======================  Touch Events ==========================//

    @Override
    public boolean onTouch(View v, MotionEvent event) {
   
	   // Each pointer id is bound to one of MAX_TOUCHES slots, and the slot index is passed to
	   // native code as the touch index. Every event is consumed, because true is returned on all
	   // paths.
	   if (mGLSurfaceView != null)
	   {
		    int c_iPen = getSPenTouchType(event);
		    
		    // In pen-only mode finger events are dropped whole, including downs and ups, so no
		    // slot is opened for a finger.
		    if (mPenOnlyMode && c_iPen == 0)
		    	return true;
		    
		   	float x0 = event.getX();
			float y0 = event.getY();
			float p0 = event.getPressure();
	
			iPen = c_iPen;
	
			// Stylus pressure is doubled in every branch below; for example, a raw 0.4 becomes
			// 0.8.
			if (iPen == 1)
				p0 *= 2.0f;		

			// Masking removes the pointer-index bits, so DOWN and POINTER_DOWN compare as plain
			// action codes.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			
			// First finger of a gesture: the tracked marks are cleared and the pointer takes the
			// first slot that is not valid. If both slots are somehow still valid, no onTouchDown
			// is sent.
			if (action == MotionEvent.ACTION_DOWN) {
				for (int i = 0; i < MAX_TOUCHES; i++)
					mTouchTracked[i] = false;

				final float x1 = event.getX();
				final float y1 = event.getY();
				final float p1 = (iPen == 1) ? event.getPressure() * 2.0f : event.getPressure();
				
				int idx = event.getActionIndex();
				int fid = event.getPointerId(idx);
				
				if (fid != -1) {		
					for (int i = 0; i < MAX_TOUCHES; i++) {
						if (mTouchValid[i] == false) {			
							mTouchValid[i] = true;
							mTouchX[i] = x1;
							mTouchY[i] = y1;
							mTouchPX[i] = x1;
							mTouchPY[i] = y1;				
							mTouchID[i] = fid;
							mTouchPen[i] = iPen;
					
							actFrameVfJni.onTouchDown(x1, y1, i, iPen, p1);
							break;
						}
					}
				}
				
				return true;

			} else if (action == MotionEvent.ACTION_POINTER_DOWN) {

				// we only care about the latest finger to hit the screen
				int idx = event.getActionIndex();
				int fid = event.getPointerId(idx);
				
				if (fid != -1) {
					final float x1 = event.getX(idx);
					final float y1 = event.getY(idx);
					final float p1 = (iPen == 1) ? event.getPressure(idx) * 2.0f : event.getPressure(idx);
					
					for (int i = 0; i < MAX_TOUCHES; i++) {
						if (mTouchValid[i] == false) {			
							mTouchValid[i] = true;
							mTouchX[i] = x1;
							mTouchY[i] = y1;
							mTouchPX[i] = x1;
							mTouchPY[i] = y1;				
							mTouchID[i] = fid;
							mTouchPen[i] = iPen;
					
							actFrameVfJni.onTouchDown(x1,y1, i, iPen, p1);
							break;
						}
					}
					
					bMultiTouchStarted = true;
					bMultiTouchMoved = false;
					
					return true;
				}
			} else if (action == MotionEvent.ACTION_UP) {
				if (bMultiTouchStarted)	{
					bMultiTouchStarted = false;
				}

				final float x1 = event.getX();
				final float y1 = event.getY();
				final float p1 = (iPen == 1) ? event.getPressure() * 2.0f : event.getPressure();
				
				int idx = event.getActionIndex();
				int fid = event.getPointerId(idx);
				
				if (fid != -1) {		
					
					int nNearest = -1;
					for (int i = 0; i < MAX_TOUCHES; i++) {
						// Slots are matched by pointer id, not by position; the name nNearest does
						// not imply any distance test.
						if (mTouchValid[i] && mTouchID[i] == fid) {
							nNearest = i;
							break;
						}
					}
							
					if (nNearest >= 0) {
						mTouchTracked[nNearest] = true;
						mTouchValid[nNearest] = false;
						mTouchX[nNearest] = x1;
						mTouchY[nNearest] = y1;
						
						actFrameVfJni.onTouchUp(x1, y1, nNearest, mTouchPen[nNearest], p1);
					}
				}
							
				for (int i = 0; i < MAX_TOUCHES; i++) {
					if (mTouchValid[i] == true)
						mTouchValid[i] = false;
					
					mTouchTracked[i] = false;				
				}

			} else if (action == MotionEvent.ACTION_POINTER_UP) {
				
				int idx = event.getActionIndex();
				int fid = event.getPointerId(idx);
				
				if (fid != -1) {
					final float x1 = event.getX(idx);
					final float y1 = event.getY(idx);
					final float p1 = (iPen == 1) ? event.getPressure(idx) * 2.0f : event.getPressure(idx);
					
					int nNearest = -1;
					for (int i = 0; i < MAX_TOUCHES; i++) {
						if (mTouchValid[i] && mTouchID[i] == fid) {
							nNearest = i;
							break;
						}						
					}
					
					if (nNearest >= 0) {
						mTouchValid[nNearest] = false;
						mTouchX[nNearest] = x1;
						mTouchY[nNearest] = y1;
						
						actFrameVfJni.onTouchUp(x1, y1, nNearest, mTouchPen[nNearest], p1);
					}
					
					return true;
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				if (bMultiTouchStarted) {
					bMultiTouchStarted = false;
				}

				final float x1 = event.getX();
				final float y1 = event.getY();
				final float p1 = (iPen == 1) ? event.getPressure() * 2.0f : event.getPressure();
				
				int idx = event.getActionIndex();
				int fid = event.getPointerId(idx);
				
				if (fid != -1) {		
					// find the tracked slot belonging to this pointer
					int nNearest = -1;		
					for (int i = 0; i < MAX_TOUCHES; i++) {
						if (mTouchValid[i] && mTouchID[i] == fid) {
							nNearest = i;
							break;
						}							
					}
								
					if (nNearest >= 0) {
						mTouchTracked[nNearest] = true;
						mTouchValid[nNearest] = false;
						mTouchX[nNearest] = x1;
						mTouchY[nNearest] = y1;
						
						actFrameVfJni.onTouchUp(x1, y1, nNearest, mTouchPen[nNearest], p1);
					}
				}
				
				for (int i = 0; i < MAX_TOUCHES; i++) {
					mTouchTracked[i] = false;
					mTouchValid[i] = false;					
				}

			} else if (action == MotionEvent.ACTION_MOVE) {

				if (bMultiTouchStarted)		{
					bMultiTouchMoved = true;
				}
				
				for (int i = 0; i < MAX_TOUCHES; i++) {
					mTouchTracked[i] = false;
				}
				
				for (int i = 0; i < event.getPointerCount(); i++) {
					
					int fid = event.getPointerId(i);
					
					if (fid != -1) {
						final float x1 = event.getX(i);
						final float y1 = event.getY(i);
						final float p1 = (iPen == 1) ? event.getPressure(i) * 2.0f : event.getPressure(i);
					
						int nNearest = -1;
						for (int t = 0; t < MAX_TOUCHES; t++) {
							if (mTouchValid[t] && !mTouchTracked[t] && mTouchID[t] == fid) {
								nNearest = t;
								break;
							}						
						}
						
						if (nNearest >= 0) {
							// finger tracked
							mTouchTracked[nNearest] = true;
							// The old position is saved first, so PX/PY always lag X/Y by one
							// event.
							mTouchPX[nNearest] = mTouchX[nNearest];
							mTouchPY[nNearest] = mTouchY[nNearest];
							mTouchX[nNearest] = x1;
							mTouchY[nNearest] = y1;
							
							actFrameVfJni.onTouchMove(x1, y1, nNearest, mTouchPen[nNearest], p1);
						}							
					}					
				}
			} 
		}
	    return true;
    }   

    /**
     * Chooses the detection path by OS release string: releases starting with "2.3" or "3" test
     * meta-state bits, and others fall through to the tool-type check on API 14 and above. Any
     * other older release always gives 0.
     */
    private int getSPenTouchType(MotionEvent event){
    	int iPen = 0;
    	
    	String osVer = android.os.Build.VERSION.RELEASE;
    	if (osVer.startsWith("2.3")) {
    	    if ( (event.getMetaState() & 0x400 ) != 0 ) {
    	        iPen = 2;
    	    }
    	    else if ( (event.getMetaState() & 0x200 ) != 0 ) {
    	        iPen = 1;    
    	    }
    	}
	    else if (osVer.startsWith("3")) {
	    	if ( (event.getMetaState() & 0x4000000 ) != 0 ) {
	            iPen = 2;
	        }
	        else if( (event.getMetaState() & 0x2000000 )!= 0  ) {
	            iPen = 1;    
	        } 
	    } 
	    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    	iPen = getSPenTouchTypeICS(event);
	    }
    	
    	return iPen;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private int getSPenTouchTypeICS(MotionEvent event) {
	    int iPen = 0;
	    
	    if( event.getToolType( 0 ) == MotionEvent.TOOL_TYPE_ERASER ) {
	        iPen = 2;
	    }
	    else if ( event.getToolType( 0 ) == MotionEvent.TOOL_TYPE_STYLUS ) {
	        iPen = 1;
	    }
	    
	    return iPen;
	}

	/**
	 * The chosen image comes back to onActivityResult under REQ_CODE_PICK_PICTURE. A failure to
	 * launch the chooser is only logged.
	 */
	public void pickImageFile() {
    	try {
    		Intent intent = new Intent();
    		
    		intent.setAction(Intent.ACTION_GET_CONTENT);
    		intent.setType("image/*");
    		startActivityForResult(Intent.createChooser(intent,"Seect Image File"),REQ_CODE_PICK_PICTURE);
    	} catch (Exception e) {
    		Log.e("PickImageFile", "Error : " + e.getMessage());
    	}
    }
    

	public void shareImageFile(String filepath) {
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Made this Image");
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Made this Image");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filepath));
		mSharePath = filepath;
		startActivityForResult(Intent.createChooser(intent,"Share This Image Using"),REQ_CODE_SHARE_IMAGE);	
	}
	
    /**
     * On KitKat and later, inserts the image from
     * getExternalFilesDir(null)/HelloColorPencil/fileName into MediaStore and broadcasts a scan of
     * the returned URL; it returns false if the directory is unavailable, the file is missing or
     * the insert returns null. On older releases it scans the same relative path under the shared
     * storage root and returns true at once, only logging the scan result.
     */
    public boolean updateMedia(String fileName) {
		int sdkint = android.os.Build.VERSION.SDK_INT;
		Log.i("VERSION", "SDK INT = " + sdkint);

	   	if (sdkint >= Build.VERSION_CODES.KITKAT) {
	   		File dir = this.getExternalFilesDir(null);
	   		if (dir == null) return false;
	   		String path = dir.getAbsolutePath()+"/"+sAppName+"/"+fileName;
	   		try {
	   			String url =  MediaStore.Images.Media.insertImage(getContentResolver(),path,  null, null);
	   			Log.i("UpdateMedia","insert image to URL : " + url);
	   			if (url!=null) {
	   				Intent i=new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
	   				i.setData(Uri.parse(url));
	   				this.sendBroadcast(i);
	   			} else {
	   				return false;
	   			}
	   		} catch(FileNotFoundException e) {
	   			Log.e("UpdateMedia",e.getMessage());
	   			return false;
	   		}
	   	} else {
	   		MediaScannerConnection.scanFile(this, new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+sAppName+"/"+ fileName }, new String[] { "image/*" },
	   			new MediaScannerConnection.OnScanCompletedListener() {
	    			@Override
	    			public void onScanCompleted(String path, Uri uri) {
	    				Log.i("UpdateMedia", String.format("Scanned path %s -> URI = %s", path,uri));
	    			}
	   			});
	   		}
	   		return true;
	   	}
    
    /**
     * When billing is on, the helper sees every result first. A consumed result, or a disposed
     * helper, returns here before the pick and share branches below are reached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// very important:
        
    	if (__APP_FOR_GOOGLE_MARKET) {
		    Log.d("GM", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		    if (mHelper == null) return;
		
		    // Pass on the activity result to the helper for handling
		    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
		        // not handled, so handle it ourselves (here's where you'd
		        // perform any handling of activity results not related to in-app
		        // billing...
		        super.onActivityResult(requestCode, resultCode, data);
		    }
		    else {
		        Log.d("GM", "onActivityResult handled by IABUtil.");
		        return;
		    }
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
		
    	if (requestCode == REQ_CODE_PICK_PICTURE) {
    		if (resultCode == RESULT_OK) {    
    			 final Context pencil = this;
    			 try {
    				 Log.i("Gallery Result", "result = " + data.getData());
    				 String path = null;
    				 final String ustr = data.getData().toString();
    				 
    				 if (ustr.startsWith("file://")) {
    					 String convert = null;

    					 try {
				        	 convert = URLDecoder.decode(ustr, "utf-8");
				         } catch (UnsupportedEncodingException e) {
				        	 e.printStackTrace();
				         }
    					 
    					 if (convert!=null)
    					 {
    						 path = convert.substring(7);
    					 }
    				 }
    				 else {
    					 
	    				 Cursor c = getContentResolver().query(Uri.parse(ustr), null, null, null, null);
	    				 if (c == null) {
	 					    runOnUiThread(new Runnable() {
	    						@Override
	         					public void run() {
	    							Toast.makeText(pencil, "Cannot Find Selected Image Data", Toast.LENGTH_LONG).show();
	    						} 
	    					 });
	    					 return;
	    				 }
	    				 
	    				 c.moveToFirst();
			    		  
				    	  // getColumnIndex returns -1 when the provider does not expose this
				    	  // column.
				    	  int cidx = c.getColumnIndex("_data"); // MediaStore.Images.Media.DATA
				    	  if (cidx >= 0) {
				    		  path =  c.getString(cidx);
				    		  c.close();
				    	  }
				    	  else {
				    		 
				    		  // The display name is used only as a check that the row exists; its
				    		  // value is never read.
				    		  final int ci = c.getColumnIndex("_display_name"); // MediaStore.Images.Media.DISPLAY_NAME
				    		  c.close();
					    	  if (ci < 0) {
						      		runOnUiThread(new Runnable() {
						 					    public void run() {
						 						Toast.makeText(pencil, "Cannot Load Selected Image Content", Toast.LENGTH_LONG).show();
						 					    }
				    				});
					    		 
					    		 return;
					    	  }
					    	  
					    	  // copy the content into a local temporary JPEG file
					    	  InputStream is;
							  try {
								  is = getContentResolver().openInputStream(data.getData());
								  Bitmap bitmap = BitmapFactory.decodeStream(is);
								  is.close();
								  // A stream that does not decode as an image is turned into
								  // IOException, so it shows the same toast as an unreadable
								  // stream.
								  if (bitmap == null) throw new IOException("not an image");
			    	    		    
								  // Written to the app's private files directory under a fixed
								  // name, so each pick overwrites the previous copy. The .jpg name
								  // passes the extension filter below.
								  File oFile = getFileStreamPath("tempPic.jpg");
								  FileOutputStream os = new FileOutputStream(oFile);
								  bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
			    	    		    
								  os.close();
			    	    		    
								  path = oFile.getPath();
								  
							  } catch (IOException e1) {
					      				runOnUiThread(new Runnable() {
					 					    public void run() {
					 						Toast.makeText(pencil, "Cannot Load Selected Image Content (not Reachable)", Toast.LENGTH_LONG).show();
					 					    }
					    				});
					      				return;
							  }
				    	  }    				 
    				 
    				 }
    				 
    				 Log.i("Gallery Result", "path = " + path);
    				 
    				 if (path == null) {
    					 runOnUiThread(new Runnable() {
    						    public void run() {
    							Toast.makeText(pencil, "Cannot Load Selected Image Content with Path", Toast.LENGTH_LONG).show();
    						    }
    					 });
    				 }
    				 else if (path.endsWith("png") || path.endsWith("PNG") ||
    						 path.endsWith("jpg") || path.endsWith("JPG") ||
    						 path.endsWith("jpeg") || path.endsWith("JPEG")) {
    					 final String mPath = path;
    					 // Queued onto the GL thread so the native loader runs on the rendering
    					 // thread.
    					 mGLSurfaceView.queueEvent(new Runnable() {
     					    @Override
     					    public void run() {
     					    	actFrameVfJni.onCallbackPickImageFile(mPath);
     					    }
    					 });
    				 }
    				 else {
    					 runOnUiThread(new Runnable() {
    						    public void run() {
    							Toast.makeText(pencil, "Only JPG, PNG Image Files are supported", Toast.LENGTH_LONG).show();
    						    }
    					 });
    				 }
    			} catch (Exception e) {    			
    	    		final String msg = e.getMessage();
    	      		runOnUiThread(new Runnable() {
	 					    public void run() {
	 						   Toast.makeText(pencil, msg, Toast.LENGTH_LONG).show();
	 					   }
    				});
    			}
    		}
   		}
        else if (requestCode == REQ_CODE_SHARE_IMAGE) {
			Log.i("Share Result", "Image Share Finished Result = " + resultCode);
			
			File f = new File(mSharePath);
            if(f!=null && f.delete()){
            	Log.i("Share Result", "Temporary File Deleted");
            }
        }			
    }
       
    /**
     * Callable from any thread. OnShowTextToast is protected, so a subclass can change how the
     * text is shown.
     */
    public void showTextToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnShowTextToast(text);
			}
		});
	}

	protected void OnShowTextToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * These three callbacks forward their argument to native code on the GL thread, running in the
	 * order they were queued.
	 */
	public void callbackSaveImage(int type) {
		mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				actFrameVfJni.onCallbackSaveImage(type);
			}
		});
	}
	
	public void callbackMessageBox(int which) {
		mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				actFrameVfJni.onCallbackMessageBox(which);
			}
		});
	}

	public void callbackPopupMenuSelect(int which) {
		mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				actFrameVfJni.onCallbackPopupMenuSelect(which);
			}
		});
	}

	/**
	 * A second call only logs; the flag stays true, and nothing here ever resets it except
	 * onInitVF.
	 */
	public static void setVFInit() {
		if (!mVFInitialized) {
			mVFInitialized = true;
		}
		else {
			Log.e("actFrameVf", "VF Initialized duplicate");
		}
	}
	
	public static boolean isVFInit() {
		return mVFInitialized;
	}
	
	public static boolean isIAPEnabled() {
		return mIAPEnabled;
	}
	
	/**
	 * Native init is checked again when the runnable runs, since it can change between the post
	 * and the execution.
	 */
	public void requestIAPData() {
		 if (mIAPEnabled) {	        
	        vfhandler.post(new Runnable() {
		         @Override
		         public void run() {
		        	 if (mVFInitialized)
		        	 	actFrameVfJni.onCallbackIAPRequest();
		         }
		     });
	     }
	}
	
	/**
	 * The purchased callback is posted straight away, before the re-query has finished; the
	 * inventory listener later posts onCallbackIAPItemStateChange with the refreshed flags.
	 */
	public void restoreIAPItems() {
		 if (mIAPEnabled) { 
			 runOnUiThread(new Runnable() {
					public void run() {
						// restore transaction:
						if (mHelper != null) {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
						
						vfhandler.post(new Runnable() {
					         @Override
					         public void run() {
					        	 actFrameVfJni.onCallbackIAPItemPurchased();
					         }
					     });
					}
			 });     
		 }
	}

	/**
	 * The live inventory takes precedence. When it is null, the stored flag is used: for example,
	 * a stored "YES" gives 1, while "NO" or no entry gives 0.
	 */
	public int getIAPItemFlag(final String itemName) {
		// returns 0 or 1
		int retValue = 0;
		if (mIABInventory != null) {
			if (mIABInventory.hasPurchase(itemName))
				retValue = 1;
			Log.i("GM", "IAB for " + itemName + " has Purchased Flag " + retValue);
		} else {
			Log.e("GM", "IAB Inventory is null.");
			
			String strTemp = PropertyUtil.getInstance().getProperty(itemName);
            
			if (strTemp != null){
				if (strTemp.equals("YES"))
					retValue = 1;
				
				Log.i("GM", "Store Prop " + itemName + " has Purchased Flag " + retValue);
			}
		}
		return retValue;
	}
	
	/**
	 * The inverse of getIAPItemFlag: 1 when the item is not owned and 0 when it is.
	 */
	public int canPurchaseIAPItem(final String itemName) {
		return (getIAPItemFlag(itemName) == 0 ? 1 : 0);
	}
	
	/**
	 * Passes an empty developer payload. The result reaches mPurchaseFinishedListener through
	 * onActivityResult. Nothing happens when billing is off or the helper has been disposed.
	 */
	public void purchaseIAPItem(final String itemName) {
		if (mHelper != null) {
			mHelper.launchPurchaseFlow(this, itemName, RC_REQUEST,
		               mPurchaseFinishedListener, "");
		}
	}
	
	/**
	 * Returns the same fixed string for every item.
	 */
	public String getIAPItemPrice(final String itemName) {
		// place price here:
		String price = "1.00 USD";
		
		return price;
	}
	
	/**
	 * Returns 1 only on the first call with no "updated" entry, then sets it. Unlike the other
	 * writes in this class, no storeProperty call follows here.
	 */
	public int checkUpdate()
	{
		int ret = 0;
		String strTemp = PropertyUtil.getInstance().getProperty("updated");
        
		if (strTemp == null){	
            PropertyUtil.getInstance().setProperty("updated", "yes");
            ret = 1;
			
        }
		return ret;
	}
	
	/**
	 * Does nothing once "rate_app" is set. Otherwise it counts calls in "exe_count": with no entry
	 * the count is stored as "0", and then "0"→1 and "1"→2 are stored, until "2"→3 shows the
	 * dialog and the count resets to 0. From a fresh start the dialog therefore appears on the
	 * fourth call.
	 */
	public void checkRateApp()
	{
		int exe_count = 0;
		String strTemp = PropertyUtil.getInstance().getProperty("rate_app");
        
        if (strTemp == null)
        {
          strTemp = PropertyUtil.getInstance().getProperty("exe_count");
          
          if (strTemp != null){
        	  // parseInt throws if the stored value is not a number.
        	  exe_count = Integer.parseInt(strTemp);
        	  
        	  exe_count++;
        	  
        	  if (exe_count >= 3){
	
	        	final Context pencil = this;
	        	
	        	// rate application
	        	runOnUiThread(new Runnable() {
	                 public void run() {
	                	 new AlertDialog.Builder(pencil)
	     				.setIcon(android.R.drawable.ic_dialog_info)
	     				.setTitle("Rate and Review")
	     				.setMessage("Would you like to rate app and leave us review?")
	     				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	     					public void onClick(DialogInterface dialog, int which) {
	     						Uri uri = Uri.parse("market://details?id=" + pencil.getPackageName());
	     						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	
	     						try {	     							
	     							// "rate_app" is stored before the store is opened, so the
	     							// prompt never returns even if no app can handle the market
	     							// URI. The exception for that case is swallowed.
	     							PropertyUtil.getInstance().setProperty("rate_app", "YES");
	    				            PropertyUtil.getInstance().storeProperty("rate_app");
	    				          
	     							startActivityForResult(goToMarket, 20000);
	     						} catch (ActivityNotFoundException e) {
	     							
	     						}
	     					}
	     				})
	     				.setNegativeButton("No", null).show();
	    	     }
	         });   
	        	  
        	   // Choosing No leaves "rate_app" unset, so the prompt comes back after three more
        	   // counted calls.
        	   exe_count = 0;
        	  }
          }
        
          PropertyUtil.getInstance().setProperty("exe_count", Integer.toString(exe_count));
	      PropertyUtil.getInstance().storeProperty("exe_count");
        }
	}
}
