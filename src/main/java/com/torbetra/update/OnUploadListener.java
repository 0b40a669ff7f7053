/*
 * Declares two no-argument callbacks, named for showing and dismissing an upload dialog.
 */
package com.torbetra.update;

public interface OnUploadListener
{
	public void showUploadDialog();

	public void dissmissUploadDialog();
}
