/*
 * Adapts the quiz's choices array to a ListView, one row per element. getView inflates
 * quiz_list_item only when no recycled row is offered, caches its two TextViews in a ViewHolder
 * stored as the row's tag, and fills them with the choice title and its one-based number.
 */
package com.qualetor.facup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qualetor.facup.utils.MainGlobals;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ActivityQuizListAdapter extends BaseAdapter{

	private static final String TAG = "ActivityQuizListAdapter";
    private Context mContext;
    private JsonArray JArr;
    private AQuery aq1;
    private MainGlobals mg				= MainGlobals.getInstance();
	
	
    public ActivityQuizListAdapter(Context c, JsonArray _JArr, AQuery aq) {
        mContext = c;
        JArr = _JArr;
        aq1 = aq;
    }

    public int getCount() {
        return JArr.size();
    }

    /**
     * Returns the position itself, not the choice object; ActivityQuizList reads the choice from
     * the array by that index instead.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView==null){
	          holder = new ViewHolder();
	          convertView = aq1.inflate(convertView, R.layout.quiz_list_item, parent);	          
	          holder.q_no        		= (TextView) convertView.findViewById(R.id.q_no);
	          holder.q_choice           = (TextView) convertView.findViewById(R.id.q_choice);
	          convertView.setTag(holder);	          
        }
        else{
	          holder = (ViewHolder) convertView.getTag();        	
        }
        

      	// Each element must be a JSON object; a missing title shows as empty text.
      	JsonObject jo = JArr.get(position).getAsJsonObject();

	    String title =				
        		jo.has("title") ? jo.get("title").getAsString() : "";
      	

	    String count =				
        		jo.has("count") ? jo.get("count").getAsString() : "";

    	AQuery aq2 = aq1.recycle(convertView);

    	aq2.id(holder.q_choice).text(title);
    	// Row numbers are one-based, so position 0 shows 1.
    	aq2.id(holder.q_no).text(String.valueOf(position+1));
        
        convertView.setDrawingCacheEnabled(true);

		return convertView;
    	
        
    }

    class ViewHolder {
    	
    	TextView q_no;
        TextView q_choice;
    } 

    
}
