/*
 * Bridges the Java side and a native engine. The native methods carry setup, size, frame,
 * lifecycle, touch, key and UI-callback events into the engine. The static methods that return int
 * give it sound playback through one SoundPool, and reach the HelloColorPencil activity for image
 * picking, sharing, dialogs, toasts and in-app purchases. setContext and setActivity must be
 * called before any method that uses mContext or mAct. Dialogs and toasts are built inside
 * runOnUiThread, so these methods can be called from a non-UI thread such as the GL thread.
 * Per-sample sound state is shared with the SoundPool load listener under a lock on mStreams.
 */
package com.dorronor.hellocolorpencil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.widget.Toast;

public class actFrameVfJni {
	public static void setContext(Context ctx) { 
		mContext = ctx;
	}

	public static void setActivity(HelloColorPencil activity) { 
		mAct = activity;
	}

	// native functions//
	public static native void onInit(String apk_file_path, String app_file_path, String ext_file_path, String app_name, int def_w, int def_h);
	public static native void onSize(int def_w, int def_h);
	public static native void onFrame();
	public static native void onDestroy();
	public static native void onResume();
	public static native void onPause();
	public static native void onTouchUp(float x, float y, int index, int type, float event_tool_major);
	public static native void onTouchMove(float x, float y, int index, int type, float event_tool_major);
	public static native void onTouchDown(float x, float y, int index, int type, float event_tool_major);
	public static native void onButtonBack();
	public static native void onButtonMenu();
	////////////////

	public static native void onCallbackPickImageFile(String filename);
	public static native void onCallbackSaveImage(int id);
	public static native void onCallbackIAPRequest();
	public static native void onGetIAPItemPrice(String item_price);
	public static native void onCallbackIAPItemStateChange();
	public static native void onCallbackIAPItemPurchased();
	public static native void onCallbackMessageBox(int button_id);
	public static native void onCallbackPopupMenuSelect(int id);

	private static SoundPool mSoundPool=null;
	/**
	 * Passed to SoundPool as its stream limit, so at most 16 sounds play at once.
	 */
	private static int maxChannels = 16;
	// Per sample ID: the loop count given at load, the stream that last played it, and a play that waits for its load.
	private static final SparseIntArray mLoops = new SparseIntArray();
	private static final SparseIntArray mStreams = new SparseIntArray();
	private static final SparseBooleanArray mPendingPlays = new SparseBooleanArray();

	private static HelloColorPencil mAct;
	private static Context mContext;

	static {
		// Runs once, on first use of the class, so both libraries are loaded before any native
		// method here is called.
		System.loadLibrary("apkTools");
		System.loadLibrary("actFrameVfJniHelloColorPencil");
	}

	/////////////////////////////////////////////////////////////////////////////////
	// sound interface
	/////////////////////////////////////////////////////////////////////////////////
	// sound init and uninit
	public static int soundInit() {
		// Releasing the old pool makes its sample and stream IDs meaningless, so the stream and
		// pending-play entries are cleared with it.
		if(mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		mSoundPool = new SoundPool(maxChannels, AudioManager.STREAM_MUSIC, 0);
		mStreams.clear();
		mPendingPlays.clear();
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			// Starts a sample only if soundPlay asked for it while it was still loading and status
			// 0 shows the load succeeded. The pending flag is dropped in either case, so a failed
			// load leaves nothing waiting.
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				synchronized (mStreams) {
					if (mPendingPlays.get(sampleId) && status == 0)
						mStreams.put(sampleId, pool.play(sampleId, 1f, 1f, 1, mLoops.get(sampleId), 1f));
					mPendingPlays.delete(sampleId);
				}
			}
		});
		return 0; }

	public static int soundDestruct() {
		if(mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		return 0; }

	/**
	 * Returns the SoundPool sample ID that the other sound methods take as nChannel. It returns -1
	 * if the asset cannot be opened or loaded, and 0 when soundInit has not made a pool.
	 */
	public static int soundLoad(String filename, boolean bAr) {
		int nID=0;

		if(mSoundPool != null) {
			AssetManager assetMgr = mContext.getAssets();
			try {
				AssetFileDescriptor afd = assetMgr.openFd(filename);
				nID=mSoundPool.load(afd,1);
				afd.close();

				// The loop count is stored per sample ID for soundPlay and the load listener: bAr
				// false gives -1 (repeat until stopped) and true gives 0 (play once). For example,
				// soundLoad("x.ogg", false) returning 3 stores mLoops[3] = -1.
				if (!bAr) { // looping
					mLoops.put(nID, -1);
				} else	{ // ar
					mLoops.put(nID, 0);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			Log.i("SoundLib","Sound File "+filename+" Loaded on Channel ID "+nID);
		}
		return nID; }

	public static int soundRelease(int nChannel) {
		if(mSoundPool != null) {
			// Only the pool forgets the sample; its mLoops and mStreams entries stay.
			mSoundPool.unload(nChannel);
		}
		return 0; }

	/**
	 * SoundPool returns stream ID 0 until the sample has finished loading; such a sample plays once
	 * its load succeeds, unless it is stopped first.
	 */
	public static int soundPlay(int nChannel) {
		if(mSoundPool != null) {
			// Holding the listener's lock means a load cannot complete between play returning 0
			// and the pending flag being set, which would lose the play.
			synchronized (mStreams) {
				// Volume 1 on both sides, priority 1, normal rate. mLoops.get gives 0 (play once)
				// for a sample it has no entry for.
				int streamID = mSoundPool.play(nChannel, 1f, 1f, 1, mLoops.get(nChannel), 1f);
				if (streamID == 0)
					mPendingPlays.put(nChannel, true);
				else
					mStreams.put(nChannel, streamID);
			}
		}
		return 0; 
	}

	public static int soundPause(int nChannel) {
		if(mSoundPool != null) {
			synchronized (mStreams) {
				// Acts on the stream most recently started for this sample; a sample never started
				// maps to stream ID 0.
				mSoundPool.pause(mStreams.get(nChannel));
			}
		}
		return 0; }

	public static int soundStop(int nChannel) {
		// Unlike the other sound methods, reports -1 when there is no pool.
		if(mSoundPool == null) return -1;

		synchronized (mStreams) {
			// Clearing the pending flag under the lock cancels a play still waiting on its load,
			// because the listener checks that flag first.
			mPendingPlays.delete(nChannel);
			mSoundPool.stop(mStreams.get(nChannel));
		}
		Log.i("soundpool","stop channel"+nChannel);
		return 0; }

	public static int soundVolume(int nChannel, float volume) {
		if(mSoundPool != null) {
			synchronized (mStreams) {
				// The same volume goes to left and right, for the last stream started from this
				// sample.
				mSoundPool.setVolume(mStreams.get(nChannel), volume, volume);
			}
		}
		return 0; }

	public static int soundGetStatus(int nChannel) {
		return 0; }

	public static int soundPauseAllChannel() {
		if (mSoundPool != null) {
			// autoPause pauses every active stream, and autoResume restarts only the streams
			// autoPause paused.
			mSoundPool.autoPause();
		}
		return 0;
	}

	public static int soundResumeAllChannel() {
		if (mSoundPool != null) {
			mSoundPool.autoResume();
		}
		return 0;
	}

	public static int soundStopAllChannel() {
		return 0; 
	}

	public static int soundManage() {
		return 0; }

	public static int pickImageFile() {
		mAct.pickImageFile();
		return 0;
	}

	public static int showTextToast(String s) {
		mAct.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
			}
		});
		return 0;
	}

	public static int shareImageFile(String imgPath) {
		mAct.shareImageFile(imgPath);
		return 0;
	}

	public static int handleImageSaved(String s) {
		final String msg = "Image Saved " + s;
		mAct.runOnUiThread(new Runnable() {
			public void run() {
				// updateMedia runs on the UI thread, and its boolean picks between the toast with
				// the saved path and the failure toast.
				if (mAct.updateMedia(s) == true) {
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "Cannot Save Image to Camera Folder", Toast.LENGTH_LONG).show();
				}
			}
		});
		return 0;
	}

	public static int popupShareImage() {
		mAct.runOnUiThread(new Runnable() {
			public void run() {
				String [] cmds = { "To External Storage", "Share with App" };
				// Activity가 UI-Thread에서 실행되기를 요구되므로 아용자와의 대화는 runOnUIThread를 이용해야 한다
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
				alertDlg.setTitle("Save Image");
				alertDlg.setItems(cmds, new DialogInterface.OnClickListener() {
					// pos is 0 for the external storage item and 1 for sharing, passed unchanged
					// to callbackSaveImage.
					public void onClick(DialogInterface dialog, int pos) {
						mAct.callbackSaveImage(pos);
					}
				});
				alertDlg.show();
			}
		});
		return 0;
	}

	public static int exitApp() {
		mAct.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Exit App")
				.setMessage("Do you want exit App?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only Yes has a listener; No just dismisses the dialog.
						mAct.finish();
					}
				})
				.setNegativeButton("No", null).show();
			}
		});
		return 0;
	}
	
	public static int requestIAPData() {
		mAct.requestIAPData();
		return 0;
	}
	public static int getIAPItemFlag(String item_name) { 
		return mAct.getIAPItemFlag(item_name);
	}
	public static int canPurchaseIAPItem(String item_name) {
		return mAct.canPurchaseIAPItem(item_name);
	}
	public static int purchaseIAPItem(String item_name) {
		mAct.purchaseIAPItem(item_name);
		return 0;
	}
	public static int getIAPItemPrice(String item_name) {
		// The price reaches the engine through onGetIAPItemPrice, not through the return value,
		// which is always 0.
		String p = mAct.getIAPItemPrice(item_name);
		onGetIAPItemPrice(p);
		return 0;
	}
	public static int dismissProgressDlg() {
		mAct.dismissProgressDlg();
		return 0;
	}
	public static int popupMessageBoxOk(String title, String msg) {
		mAct.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
				alertDlg.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.i("popupMessageBoxOk", "ok");
						// Ok reports button id 0, the same id that Yes sends from
						// popupMessageBoxYesNo.
						mAct.callbackMessageBox(0);
					}
				}).show();
			}
		});
		return 0;
	}
	public static int popupMessageBoxYesNo(String title, String msg) {
		mAct.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.i("popupMessageBoxYesNo","click Yes");
						mAct.callbackMessageBox(0);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						Log.i("popupMessageBoxYesNo", "click No");
						// No reports 1. Closing the dialog another way, such as with the back key,
						// sends no button id.
						mAct.callbackMessageBox(1);
					}
				}).show();
			}
		});
		return 0;
	}
	public static int popupMenuWithItems(String title, String[] arrItems) {
		mAct.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(title);
				builder.setItems(arrItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i("popupSelectDialog","select item"+arrItems[which]);
						// which is the index into arrItems of the chosen entry.
						mAct.callbackPopupMenuSelect(which);
					}
				});
				builder.show();
			}
		});
		return 0; 
	}

	public static int restoreIAPItems() {
		mAct.restoreIAPItems();
		return 0;
	}

	public static int isForSamsungApps() {
		return 0;
	}

	public static int checkUpdate() {
		return mAct.checkUpdate();
	}

	public static int onShowAdView() {
		return 0;
	}

	public static int onHideAdView() {
		return 0;
	}

	public static int checkRateApp() {
		mAct.checkRateApp();
		return 0;
	}
}
