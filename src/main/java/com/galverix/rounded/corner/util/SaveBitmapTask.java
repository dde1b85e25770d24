/*
 * Writes one bitmap into the app's private storage on an AsyncTask background thread. The
 * constructor stores the bitmap, file name, format and context; execute() then runs
 * doInBackground, which delegates to saveBitmap and returns its Boolean.
 */
package com.galverix.rounded.corner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBitmapTask extends AsyncTask{
	Bitmap bitmap;
	String fileName;
	Context context;
	Bitmap.CompressFormat format;
	public SaveBitmapTask(Bitmap bitmap,String fileName,Bitmap.CompressFormat format,Context context)
	{
		super();
		this.bitmap=bitmap;
		this.fileName=fileName;
		this.context=context;
		this.format=format;
	}
	protected Boolean saveBitmap(Object... params)
	{
		// MODE_PRIVATE replaces any existing file of that name; quality 100 is passed to compress,
		// and lossless formats ignore it.
		try(FileOutputStream fos=context.openFileOutput(this.fileName,Context.MODE_PRIVATE))
		{
			if(!fileName.equals(""))
			{
				bitmap.compress(format,100,fos);
			}
			return true;
		}catch(FileNotFoundException fne)
		{
			Logger.error(fne.getMessage());
		}catch(IOException ioe)
		{
			Logger.error(ioe.getMessage());
		}catch(Exception exc)
		{
			Logger.error(exc.getMessage());
		}
		// Reached only when opening or writing failed; the error is logged.
		return false;
	}
	@Override
	protected Object doInBackground(Object... params) {
		return saveBitmap(params);
	}
}
