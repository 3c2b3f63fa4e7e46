/*
 * Callback that receives the position of a chosen share target.
 */
package com.evriza.photoflow.adapter;

public interface DialogListener{
	public void SharePhotoByIndex(int position);
}
