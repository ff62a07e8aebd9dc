package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 	Fetches a single image in a background thread.
 * 
 */
public class ImageReceiver extends Thread{
		String url;
		ImageReceivedCallback callback;
		ImageView view;
		Context context;
		/**
		 * The constructor starts the thread itself, so callers must not call start() again; a
		 * second start throws IllegalThreadStateException.
		 */
		public ImageReceiver(String url, ImageReceivedCallback callback,ImageView view, Context context)
		{
			this.url= url;
			this.callback=callback;
			this.view=view;
			this.context= context;
			this.start();
		
			
		}
		/**
		 * Reads url for image.
		 * Reads datastream as image and hands an ImageDisplayer to the callback.
		 * On I/O failure retries with the fallback content server.
		 */
		@Override
		public void run() {
			
			try {
				Log.d("Url wird aufgerufen",url);
				URL aURL = new URL(url);
				HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
				// The connection, and with it its stream, is released whether or not the image came.
				try {
				conn.connect();
				InputStream is = conn.getInputStream();
			
				// decodeStream returns null for data it cannot decode, and ImageDisplayer then
				// only logs.
				Bitmap b = BitmapFactory.decodeStream(is);
				is.close();
				// The file name is the text after the last '/', e.g. ".../img/a.jpg" gives
				// "a.jpg".
				ImageDisplayer imgDisp=new ImageDisplayer(view,b,context ,url.substring(url.lastIndexOf('/')+1));
			// The callback runs on this background thread, so it has to hand the displayer to the
			// UI thread.
			callback.onImageReceived(imgDisp);
				} finally {
					conn.disconnect();
				}
			} catch (IOException e) {
				try{
					// The retry keeps the last path segment with its leading '/' and overwrites
					// the url field.
					this.url="http://install.guide.example/content/GuideDestination"+url.substring(url.lastIndexOf("/"));
					Log.d("Url wird aufgerufen",url);
					URL aURL = new URL(url);
					HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
					try {
					conn.connect();
					InputStream is = conn.getInputStream();
				
					Bitmap b = BitmapFactory.decodeStream(is);
					is.close();
					ImageDisplayer imgDisp=new ImageDisplayer(view,b,context ,url.substring(url.lastIndexOf('/')+1));
				callback.onImageReceived(imgDisp);
					} finally {
						conn.disconnect();
					}
				}catch (Exception e1){
				callback.onConnectionError(e1);
				e.printStackTrace();
				e1.printStackTrace();
				}
			}
		}
	}
