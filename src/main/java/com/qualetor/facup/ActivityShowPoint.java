/*
 * Shows a point award as animated text and closes itself when the animation ends. onCreate reads
 * extra_point and extra_title from the intent, picks the text and the zoom animation, and attaches
 * a listener whose onAnimationEnd finishes the activity. The back key and the back button close it
 * early. Without extras nothing is shown or animated, so the screen stays until it is closed by
 * hand.
 */
package com.qualetor.facup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.qualetor.facup.rabbit.Do7HDRabbit;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.Utils;

public class ActivityShowPoint extends Activity  {

	private String TAG = "ActivityShowPoint";
	AQuery aq1, aq2;
	MainGlobals mg					   = MainGlobals.getInstance();
	Context mContext;
	ImageView iv;
	private Animation mPointsAnimation;		

	String mQuizId = "";
	String mProgram_Id = "";
	int mTimesClick = 0;

	private Do7HDRabbit do7r           = Do7HDRabbit.getInstance();

	
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_point);
		
        try {


    	    aq1 = new AQuery(this);	
    	    mContext = this;
			
    	    // AQuery calls QuizClick by name, so it must stay public and take one View.
    	    aq1.id(R.id.btn_back).clicked(this, "QuizClick");	         

    		int extra_point = 0;
    		String extra_title = "0";
    		Bundle b = getIntent().getExtras();
    		if(b != null){
    			
    			extra_point  = b.getInt("extra_point", 0);
    			extra_title = b.getString("extra_title");
    	    	Logger.i(TAG, "extra_point="+extra_point);	      
    	    	        	    	    	
    	    	// Three cases: a non-zero extra_point shows "+" and the number, e.g. 5 gives "+5";
    	    	// zero with an empty title shows "+0"; zero with a title shows only the title,
    	    	// with the smaller zoom animation.
    	    	if (extra_point == 0){
    	    		
    	    		if (extra_title.contentEquals("")){
        	    		// The empty title is replaced so the text reads "+0".
        	    		extra_title = "0";
        	    		
            	        aq1.id( R.id.show_point).text( 
        		    		 Html.fromHtml("<b>"+ 
        		    		 "<font color='#00d8ff'>+</font><font color='#ffad00'>"+ extra_title        	    			
        		    		 +"</font>"
        		    		)
        		    	    );  	    		
            	        
            	        mPointsAnimation = AnimationUtils.loadAnimation(this, R.anim.points_zoom_out);   			
    	    		}
    	    		else{
            	        aq1.id( R.id.show_point).text( 
        		    		 Html.fromHtml("<b>"+ 
        		    		 "<font color='#ffad00'>"+ extra_title        	    			
        		    		 +"</font>"
        		    		)
        		    	    );  	    		
            	        
            	        mPointsAnimation = AnimationUtils.loadAnimation(this, R.anim.points_zoom_out_mini);    			    	    			
    	    		}
		    		
		    		
    	    	}
    	    	else{
    	    		
    	            aq1.id( R.id.show_point).text( 
    		    		 Html.fromHtml("<b>"+ 
    		    		 "<font color='#00d8ff'>+</font>"+ 
    		    		 "</b>"+
    		    		 "<font color='#ffad00'>"+ extra_point        	    			
    		    		 +"</font>"
    		    		)
    		    	    );  	    		
    	            
        	        mPointsAnimation = AnimationUtils.loadAnimation(this, R.anim.points_zoom_out);    	            
    	    	}

    			// Finishing in onAnimationEnd means the animation resource's duration decides how
    			// long the screen stays.
    			mPointsAnimation.setAnimationListener(new Animation.AnimationListener() {
    				public void onAnimationEnd(Animation anim) {		
    						Utils.clearGC();
    						ActivityShowPoint.this.finish();
    				}
    				public void onAnimationRepeat(Animation animation) {}
    				public void onAnimationStart(Animation animation) {}

    			});		

    			aq1.id(R.id.show_point).getTextView().startAnimation(mPointsAnimation);				           
 		    	        
            }	            					
    		
    		
        }
        catch(Exception ex){
    		// Any exception during setup finishes this screen and relaunches the application by
    		// its package name.
    		Logger.i(TAG, "ex="+ex);
    		((Activity)mContext).finish();
    		Utils.startApplication(mContext, ((Activity) mContext).getApplication().getPackageName());
    		Logger.i(TAG, "restart ="+((Activity) mContext).getApplication().getPackageName());
        }	
	
    } 
	
	/**
	 * Closes for any view that calls it, not only the back button.
	 */
	public void QuizClick(View view) {
		ActivityShowPoint.this.finish();
	}

    /**
     * Back is consumed on key up and closes the screen without a transition; other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean eventConsumed = false;

        switch (keyCode) {
        		
            case KeyEvent.KEYCODE_BACK:
                  ActivityShowPoint.this.finish();
                  eventConsumed = true;
                  break;            

        }

        return eventConsumed ? true : super.onKeyUp(keyCode, event);

    }	

	
}
