/*
 * Static helpers that read a bitmap from the app's private files, pad it into a square, scale it
 * with a matrix, and save it in the background. The methods work independently; only
 * saveBitmapAsync hands work on, to SaveBitmapTask.
 */
package com.galverix.rounded.corner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapUtils {
public static Bitmap loadBitmap(Context context,String fileName)
{
	// Stays null, and null is returned, when the file is missing or any other error occurs; both
	// cases are only logged.
	Bitmap bitmap=null;
	try(FileInputStream fis=context.openFileInput(fileName))
	{
		bitmap=BitmapFactory.decodeStream(fis);
	}catch(FileNotFoundException fne)
	{
		Logger.error(fne.getMessage());
	}catch(Exception exc)
	{
		Logger.error(exc.getMessage());
	}
	return bitmap;
}
public static Bitmap makeSquare(Bitmap bitmap,int origWid,int origHei)
{
	Bitmap resultBitmap=null;
	int wid;
	int hei;
	wid=bitmap.getWidth();
	hei=bitmap.getHeight();
	// The square's side is the larger dimension, so a 200x100 input gives a 200x200 result.
	if(wid>hei)
	{
		wid=bitmap.getWidth();
		hei=bitmap.getWidth();
	}else
	{
		wid=bitmap.getHeight();
		hei=bitmap.getHeight();
	}
	resultBitmap=Bitmap.createBitmap(wid,hei,Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(resultBitmap);
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	// x is always 0, so the 200x100 image is drawn at y = 200 - 100 = 100, along the bottom edge,
	// while a taller image sits at the top-left and the area to its right stays transparent.
	canvas.drawBitmap(bitmap, 0,hei-bitmap.getHeight(), paint);
	return resultBitmap;
}

public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight,boolean keepScale) {
    int width = bm.getWidth();
    int height = bm.getHeight();
    float scaleWidth = ((float) newWidth) / width;
    float scaleHeight = ((float) newHeight) / height;
    // keepScale applies the smaller factor to both axes: fitting 400x200 into 100x100 gives
    // factors 0.25 and 0.5, both become 0.25, and the result is 100x50.
    if(keepScale)
    {
        if(scaleWidth>scaleHeight)
        {
        	scaleWidth=scaleHeight;
        }else
        {
        	scaleHeight=scaleWidth;
        }
    }
    // CREATE A MATRIX FOR THE MANIPULATION
    Matrix matrix = new Matrix();
    // RESIZE THE BIT MAP
    matrix.postScale(scaleWidth, scaleHeight);

    // "RECREATE" THE NEW BITMAP
    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    return resizedBitmap;
}
public static void saveBitmapAsync(Context context,Bitmap bitmap,String file,Bitmap.CompressFormat format)
{
	// The task compresses the bitmap on a background thread, so the file may not exist yet when
	// this method returns.
	Bitmap bitmapCopy = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
	SaveBitmapTask saveTask=new SaveBitmapTask(bitmapCopy,file,format,context);
	saveTask.execute();
}
}
