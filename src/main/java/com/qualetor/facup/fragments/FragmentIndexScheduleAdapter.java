/*
 * Pages through a schedule JSON array, building one FragmentIndexSchedule per position and giving
 * it the whole array so each page picks its own entry. The page count follows the array size when
 * the array is non-empty and otherwise falls back to mCount.
 */
package com.qualetor.facup.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qualetor.facup.R;
import com.qualetor.facup.utils.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.viewpagerindicator.IconPagerAdapter;

class FragmentIndexScheduleAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    protected static final int[] ICONS = new int[] {
            R.drawable.ic_30s,
            R.drawable.ic_30s,
            R.drawable.ic_30s,
            R.drawable.ic_30s
    };
    
    private static final String TAG = "TestFragmentAdapter";
    
    /**
     * Fallback page count used when no schedule is given; setCount keeps it within 1 to 10.
     */
    private int mCount = 10;
    
    JsonObject				mJObject;
	JsonArray				mJArraySchedule;
	
	public FragmentIndexScheduleAdapter(FragmentManager fm) {
        super(fm);
        
    }
    
    public FragmentIndexScheduleAdapter(FragmentManager fm,JsonArray jArraySchedule) {
        super(fm);
        mJArraySchedule = jArraySchedule;
        Logger.i(TAG,"mJArraySchedule.size="+mJArraySchedule.size());

    }
    @Override
    public Fragment getItem(int position) {
    	// The position must be within the array.
    	mJObject				= mJArraySchedule.get(position).getAsJsonObject();
        Logger.i(TAG,"Fragment getItem="+position+",mJArraySchedule.size()="+mJArraySchedule.size());
        Logger.i(TAG,"Fragment mJArrayObject="+mJObject);
        FragmentIndexSchedule ff = FragmentIndexSchedule.newInstance(String.valueOf(position), position);
        // Hands over the full array; the fragment indexes it by position.
        ff.setJsonArray(mJArraySchedule);
    	return ff;
    }
    
    @Override
    public int getCount() {
    	// For example, a 3-item array gives 3 pages, while a null or empty array gives mCount,
    	// which is 10 by default.
    	return (mJArraySchedule!=null&&mJArraySchedule.size()>0)?mJArraySchedule.size():mCount;
        }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return String.valueOf(position );
    }
    
    @Override
    public int getIconResId(int index) {
    	// Icons repeat every four pages: index 5 gives ICONS[1].
    	return ICONS[index % ICONS.length];
    }
    
    public void setCount(int count) {
        // Out-of-range values are ignored; valid ones refresh the pager.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
