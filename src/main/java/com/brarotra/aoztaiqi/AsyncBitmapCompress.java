/*
 * Decodes a drawable resource named at run time into a Bitmap on a background thread, re-encodes
 * it as PNG or JPEG at the given quality, and returns the encoded bytes to the owning activity.
 * The activity fixes format and quality in the constructor and passes the resource name to
 * execute(). On the main thread, onPostExecute then stores the result under that name via
 * PutBitmapBytes, even when it is null.
 */
package com.brarotra.aoztaiqi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

public class AsyncBitmapCompress extends AsyncTask<String, String, byte[]> {
	
	private UnityPlayerActivity _activityInstance = null;
	private boolean _isPNG = true;
	private int _quality = 100;
	private String _name = null;
	
	public AsyncBitmapCompress(UnityPlayerActivity act, boolean isPNG, int quality) {
		this._activityInstance = act;
		this._isPNG = isPNG;
		this._quality = quality;
	}
	
	@Override
	protected byte[] doInBackground(String... params) {
		byte[] bytes = null;
		if (this._activityInstance != null) {
            ByteArrayOutputStream baos = null;
			try {
				// The name is kept in a field because onPostExecute only receives the bytes and
				// needs the name as its key.
				this._name = params[0];
				if (this._name != null) {
			    	int resID = this._activityInstance.getResources().getIdentifier(this._name, "drawable", this._activityInstance.getPackageName());
					Bitmap bitmap = BitmapFactory.decodeResource(this._activityInstance.getResources(), resID);
					baos = new ByteArrayOutputStream();
					Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
					if (this._isPNG) {
						mCompressFormat = Bitmap.CompressFormat.PNG;
					}
				    // PNG is lossless and ignores the quality value; it only affects JPEG.
				    bitmap.compress(mCompressFormat, this._quality, baos);
				    baos.flush();  
				    baos.close();
				    bytes = baos.toByteArray();
        		}
			} catch (Exception e1) {
				// Any exception, such as a name that matches no drawable, leaves bytes null, and
				// that null is still posted.
				if (baos != null) {
					try {
						baos.flush();  
			            baos.close();
					} catch (Exception e2) {
					}	            
				}
			}
		}
		return bytes;
	}
	
	@Override
	protected void onPostExecute(byte[] result){
		this._activityInstance.PutBitmapBytes(this._name, result);
	}

}
