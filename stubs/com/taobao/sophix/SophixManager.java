// Stand-in for the Sophix hot-fix SDK's SophixManager (com.taobao.sophix).
// There is no patch server here: a query loads no patch and says so through the listener.
package com.taobao.sophix;

import android.content.Context;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
	public static final int MODE_QUERY = 1;
	public static final int CODE_LOAD_NO_PATCH = 6;
	private static final SophixManager instance = new SophixManager();

	private String appVersion;
	private PatchLoadStatusListener listener;

	public static SophixManager getInstance() {
		return instance;
	}

	public SophixManager setContext(Context context) {
		return this;
	}

	public SophixManager setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		return this;
	}

	public SophixManager setAesKey(String aesKey) {
		return this;
	}

	public SophixManager setEnableDebug(boolean enableDebug) {
		return this;
	}

	public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
		this.listener = listener;
		return this;
	}

	public void initialize() {
	}

	public void queryAndLoadNewPatch() {
		listener.onLoad(MODE_QUERY, CODE_LOAD_NO_PATCH, "no patch server, no patch for version " + appVersion, 0);
	}
}
