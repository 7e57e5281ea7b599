// Stand-in for the Sophix hot-fix SDK's SophixManager (com.taobao.sophix, not served).
// There is no patch server here: a query loads no patch and says so through the listener.
package com.taobao.sophix;

import android.content.Context;
import android.util.Log;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
	public static final int MODE_QUERY = 1;
	public static final int CODE_LOAD_NO_PATCH = 6;
	private static final String TAG = "Sophix";
	private static SophixManager instance;

	private Context context;
	private String appVersion;
	private String aesKey;
	private boolean enableDebug;
	private PatchLoadStatusListener listener;
	private boolean initialized;

	public static synchronized SophixManager getInstance() {
		if (instance == null) {
			instance = new SophixManager();
		}
		return instance;
	}

	public SophixManager setContext(Context context) {
		this.context = context;
		return this;
	}

	public SophixManager setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		return this;
	}

	public SophixManager setAesKey(String aesKey) {
		this.aesKey = aesKey;
		return this;
	}

	public SophixManager setEnableDebug(boolean enableDebug) {
		this.enableDebug = enableDebug;
		return this;
	}

	public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
		this.listener = listener;
		return this;
	}

	public void initialize() {
		if (context == null) {
			throw new IllegalStateException("setContext must be called before initialize");
		}
		initialized = true;
		if (enableDebug) {
			Log.d(TAG, "initialized, app version " + appVersion + (aesKey == null ? ", no aes key" : ""));
		}
	}

	public void queryAndLoadNewPatch() {
		if (!initialized) {
			throw new IllegalStateException("initialize must be called first");
		}
		String info = "no patch server, no patch for version " + appVersion;
		if (enableDebug) {
			Log.d(TAG, info);
		}
		if (listener != null) {
			listener.onLoad(MODE_QUERY, CODE_LOAD_NO_PATCH, info, 0);
		}
	}
}
