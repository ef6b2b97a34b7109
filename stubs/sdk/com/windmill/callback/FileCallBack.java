// Stand-in for the windmill HTTP client's com.windmill.callback.FileCallBack: saves the body as destDir/fileName.
package com.windmill.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import com.windmill.response.WindmillResponse;

public abstract class FileCallBack extends Callback<File> {

	private String destDir;
	private String fileName;

	public FileCallBack(String destDir, String fileName) {
		this.destDir = destDir;
		this.fileName = fileName;
	}

	@Override
	public File parseResponse(WindmillResponse response) throws Exception {
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		InputStream in = response.httpResponse.body().byteStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
		return file;
	}
}
