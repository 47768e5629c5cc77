/*
 * Stand-in for the native drawing engine (libraries apkTools and actFrameVfJniHelloColorPencil),
 * which cannot be had here: a Robolectric shadow of actFrameVfJni, named in robolectric.properties.
 * Robolectric makes loading the libraries a no-op; this records each native call with its arguments,
 * in order; the GL thread calls it too, so the record is thread-safe.
 */
package com.dorronor.hellocolorpencil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(actFrameVfJni.class)
public class ShadowActFrameVfJni {
	/** Each call as "name(arg, arg, ...)". */
	public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

	private static void record(String name, Object... args) {
		StringBuilder b = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
			b.append(i > 0 ? ", " : "").append(args[i]);
		CALLS.add(b.append(')').toString());
	}

	/**
	 * Like every shadow method below, this only appends its record line and returns, so, unlike
	 * the native drawing engine it stands in for, nothing is set up, drawn or changed.
	 */
	@Implementation
	protected static void onInit(String apk_file_path, String app_file_path, String ext_file_path, String app_name, int def_w, int def_h) {
		record("onInit", apk_file_path, app_file_path, ext_file_path, app_name, def_w, def_h);
	}

	@Implementation
	protected static void onSize(int def_w, int def_h) {
		record("onSize", def_w, def_h);
	}

	@Implementation
	protected static void onFrame() {
		record("onFrame");
	}

	@Implementation
	protected static void onDestroy() {
		record("onDestroy");
	}

	@Implementation
	protected static void onResume() {
		record("onResume");
	}

	@Implementation
	protected static void onPause() {
		record("onPause");
	}

	@Implementation
	protected static void onTouchUp(float x, float y, int index, int type, float event_tool_major) {
		record("onTouchUp", x, y, index, type, event_tool_major);
	}

	@Implementation
	protected static void onTouchMove(float x, float y, int index, int type, float event_tool_major) {
		record("onTouchMove", x, y, index, type, event_tool_major);
	}

	@Implementation
	protected static void onTouchDown(float x, float y, int index, int type, float event_tool_major) {
		record("onTouchDown", x, y, index, type, event_tool_major);
	}

	@Implementation
	protected static void onButtonBack() {
		record("onButtonBack");
	}

	@Implementation
	protected static void onButtonMenu() {
		record("onButtonMenu");
	}

	@Implementation
	protected static void onCallbackPickImageFile(String filename) {
		record("onCallbackPickImageFile", filename);
	}

	@Implementation
	protected static void onCallbackSaveImage(int id) {
		record("onCallbackSaveImage", id);
	}

	@Implementation
	protected static void onCallbackIAPRequest() {
		record("onCallbackIAPRequest");
	}

	@Implementation
	protected static void onGetIAPItemPrice(String item_price) {
		record("onGetIAPItemPrice", item_price);
	}

	@Implementation
	protected static void onCallbackIAPItemStateChange() {
		record("onCallbackIAPItemStateChange");
	}

	@Implementation
	protected static void onCallbackIAPItemPurchased() {
		record("onCallbackIAPItemPurchased");
	}

	@Implementation
	protected static void onCallbackMessageBox(int button_id) {
		record("onCallbackMessageBox", button_id);
	}

	@Implementation
	protected static void onCallbackPopupMenuSelect(int id) {
		record("onCallbackPopupMenuSelect", id);
	}
}
