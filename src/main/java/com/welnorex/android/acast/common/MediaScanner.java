/*
 * Asks the Android media scanner to index one file: the constructor connects,
 * onMediaScannerConnected requests a scan of the stored path and MIME type, and onScanCompleted
 * disconnects once the result arrives.
 */
package com.welnorex.android.acast.common;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection scanner;
	private String path;
	private String mimeType;

	public MediaScanner(Context context, String filePath, String mimeType) {
		this.path = filePath;
		this.mimeType = mimeType;
		this.scanner = new MediaScannerConnection(context, this);
		this.scanner.connect();
	}

	@Override
	public final void onMediaScannerConnected() {
		this.scanner.scanFile(this.path, this.mimeType);
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		this.scanner.disconnect();
	}
}
