/*
 * Adapter for the list of food subclass names. The row at the selected index is drawn in blue and
 * every other row in green. The selected index lives in a static field shared by all instances of
 * this class. The constructor sets it, so building a new adapter moves the highlight. Other code
 * can also write the field and then refresh the list.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.FoodChildClass;
import com.zaltaren.hotel.R;

import java.util.List;

public class ListViewFoodChildClass extends BaseAdapter {

    private List<FoodChildClass> foodClass;
    private LayoutInflater inflater;
    /**
     * Static, so there is one selection for every instance; 0 by default. A value outside
     * 0..count-1 highlights no row.
     */
    public static int curFoodClssPos=0;

    public ListViewFoodChildClass(Context context,int position,List<FoodChildClass> foods) {
        this.foodClass=foods;
        curFoodClssPos=position;
        // 获取系统的服务
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return foodClass.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
    	ViewHodler hodler=new ViewHodler();
    	// Only a fresh row is inflated; a reused one brings its holder in the tag.
    	if(view==null){
    		view=inflater.inflate(R.layout.food_child_class_item, null,false);
    		hodler.tv=(TextView)view.findViewById(R.id.menu_child_class_name);
    		view.setTag(hodler);
    	}else{
    		hodler=(ViewHodler)view.getTag();
    	}
    	
    	String childName = foodClass.get(i).getClassName();
		
		hodler.tv.setText(childName);
		// Both branches set a colour so a reused row that was highlighted turns green again. With
		// curFoodClssPos 2, row 2 is blue and rows 0, 1 and 3 are green.
		if(curFoodClssPos==i){
			hodler.tv.setTextColor(Color.rgb(0, 0, 255));
		}else{
			hodler.tv.setTextColor(Color.rgb(0, 100, 1));
		}
        
        return view;
    }

    class ViewHodler{
    	TextView tv;
    }
}
