/*
 * Sets up the crash handler at application start, except in dev builds where Global.isDev is true.
 */
package com.evriza.photoflow;

import android.app.Application;

import com.evriza.photoflow.config.Global;
import com.evriza.photoflow.crash.CrashHandler;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		if (!Global.isDev) {
			/* 在Application里初使化CrashHandler */
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(this);
		}
	}
}
