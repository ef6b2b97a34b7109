/*
 * Callbacks for an update check and package download: the check result, download progress,
 * cancellation and the completion outcome.
 */
package com.ctrip.pms.aphone.update;

import com.ctrip.pms.common.api.model.VersionInfo;

public interface UpdateCallback {
	
	void checkUpdateCompleted(VersionInfo updateInfo);
	
	void downloadProgressChanged(int progress);
	
	void downloadCanceled();
	
	void downloadCompleted(Boolean sucess, CharSequence errorMsg);
}
