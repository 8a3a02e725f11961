/*
 * Captures a view hierarchy as a bitmap after briefly hiding some views and showing others, then
 * resets their visibility.
 */
package com.zensaro.doudou.youth.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShot {
	   /**
	    * hideViews end up VISIBLE and shotViews end up INVISIBLE, whatever their state before the
	    * call; either array may be null or empty.
	    */
	   public static Bitmap shot(View rootview, View[] hideViews, View[] shotViews) {
		   
		    rootview.setDrawingCacheEnabled(true);
		    
		    // The size is read before any visibility change; a view not yet laid out gives 0 here,
		    // and createBitmap throws for a zero width or height.
		    int width = rootview.getWidth();
		    int height = rootview.getHeight();
		    
		    if(hideViews != null && hideViews.length != 0){
		    	for(View view:hideViews){
		    		view.setVisibility(View.INVISIBLE);
		    	}
		    }
		    
		    if(shotViews != null && shotViews.length != 0){
		    	for(View view:shotViews){
		    		view.setVisibility(View.VISIBLE);
		    	}
		    }
		    
		    Bitmap newb = Bitmap.createBitmap(width, height,
	                Bitmap.Config.ARGB_8888);
		    
	        Canvas canvas = new Canvas(newb);
	        rootview.draw(canvas);
		    
		    // The returned bitmap comes from the drawing cache enabled above and may be null,
		    // which is only logged.
		    Bitmap screen = rootview.getDrawingCache();
		    if (screen == null){
		    	LogUtils.i("Bitmap", "== null");
		    }
		    
		    if(hideViews != null && hideViews.length != 0){
		    	for(View view:hideViews){
		    		view.setVisibility(View.VISIBLE);
		    	}
		    }
		    
		    if(shotViews != null && shotViews.length != 0){
		    	for(View view:shotViews){
		    		view.setVisibility(View.INVISIBLE);
		    	}
		    }
		    
		    return screen;

	  }
	   
}
