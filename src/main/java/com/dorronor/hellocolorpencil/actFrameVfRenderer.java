/*
 * GLSurfaceView renderer that starts the native engine when the surface gets a size, then forwards
 * every frame to it. onSurfaceChanged passes the larger side as width, so the engine is only given
 * landscape sizes. initVF gathers the APK, data and external-storage paths and calls onInit only
 * while HelloColorPencil reports the engine uninitialised. When a surface is created after the
 * engine is up, onResume is called so the engine can rebuild its GL resources.
 */
package com.dorronor.hellocolorpencil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class actFrameVfRenderer implements GLSurfaceView.Renderer
{
	Context mContext;
	public actFrameVfRenderer(Context context) { mContext = context; }

	/**
	 * On the first surface isVFInit is still false, so nothing runs here and startup waits for
	 * onSurfaceChanged.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (HelloColorPencil.isVFInit() == true) {
			// 활동화면을 Pause 롼태로 초기화하려면 OnResume() 반경을 호출해야 한다.
			// 그렇지 않으면 OpenGL resource초가화응 다시 수행할수 없다
			actFrameVfJni.onResume();
		}
	}

	public void onDrawFrame(GL10 gl) {
		actFrameVfJni.onFrame();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Log.i("actFrameVfRenderer", "onSurfaceChanged size = " + width + "," + height);
		// Passes the longer side as width: a 720x1280 surface becomes initVF(1280, 720). Equal
		// sides take the else branch with the same result.
		if(width > height) {
			initVF(width, height);
		} else {
			Log.e("actFrameVfRenderer", "abnormal surface size (portrait) = "+width+","+height);
			initVF(height, width);
		}
	}

	public String getExternalStorageFilePath() {
		String ext_file_path;

		// API level 이 19 이상이면 getExternalFilesDir()를 리용한다.
		// 19보다 작으면 마운트된 경우에 getExternalStorageDirectory()를 사용한다.
		int sdkint = Build.VERSION.SDK_INT;
		Log.i("VERSION", "SDK INT = " + sdkint);
		if (sdkint >= Build.VERSION_CODES.KITKAT) {
			File f = mContext.getExternalFilesDir(null);
			// When no external files directory is available, the word "unmounted" goes to the
			// engine in place of a path.
			ext_file_path = (f != null) ? f.getAbsolutePath() : "unmounted";
		} else {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File f = Environment.getExternalStorageDirectory();
				ext_file_path = f.getAbsolutePath();
			} else {
				ext_file_path = "unmounted";
			}
		}
		return ext_file_path;
	}

	public void initVF(int def_w, int def_h) {
		if (HelloColorPencil.isVFInit() == false) {
			Log.i("actFrameVfRenderer", "init VF Engine");
			// 현재 Application 의 Infomation 을 얻어낸다
			PackageManager pack_mgmr = mContext.getPackageManager();
			ApplicationInfo appInfo;
			try {
				appInfo = pack_mgmr.getApplicationInfo(mContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			}
			String apkFilePath = appInfo.sourceDir;
			String dataFilePath = appInfo.dataDir;
			String appName = HelloColorPencil.sAppName;
			String extFilePath = getExternalStorageFilePath();
			Log.i("actFrameVf", "apkFilePath = " + apkFilePath);
			Log.i("actFrameVf", "dataFilePath = " + dataFilePath);
			Log.i("actFrameVf", "extFilePath = "+extFilePath);
			Log.i("actFrameVf", "window size = " + def_w + "," + def_h);
			// 항상 Lanscape (landScape 와 Revers Landscape) 만 지원한다
			actFrameVfJni.onInit(apkFilePath, dataFilePath, extFilePath, appName, def_w, def_h);

			Log.i("actFrameVf", "VF Init ok");
			// Set right after onInit, so later size changes skip setup and later surface creations
			// call onResume instead.
			HelloColorPencil.setVFInit();
			// inapp-billing 초기화 및 실행
			if(HelloColorPencil.isIAPEnabled() == true)
				actFrameVfJni.onCallbackIAPRequest();

			// Rate App 검사 및 실행

			actFrameVfJni.checkRateApp();
		}
		// Runs on every size change, not only the first.
		actFrameVfJni.dismissProgressDlg();
	}
}
