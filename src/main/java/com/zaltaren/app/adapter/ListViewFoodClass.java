/*
 * Adapter for the main food category tabs. The selected category shows white text on the
 * frag_left2 background, and the others show grey text on frag_left. The selected index is a
 * static field, shared by every instance and set by the constructor. Changing it and refreshing
 * the list moves the highlight. Rows are recycled via a holder in the view tag, and the stored
 * Context supplies the background drawables.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.FoodClass;
import com.zaltaren.hotel.R;

import java.util.List;

/**
 *
 * 菜式列表
 */

public class ListViewFoodClass extends BaseAdapter {

    private List<FoodClass> foodClass;
    private LayoutInflater inflater;
    /**
     * Static selection shared by all instances; 0 by default, so the first tab starts selected. An
     * index outside the list highlights no tab.
     */
    public static int curFoodClssPos=0;
    /**
     * Kept only to load the two background drawables in getView.
     */
    private Context context;

    public ListViewFoodClass(Context context,int position,List<FoodClass> foods) {
        this.foodClass=foods;
        this.context = context;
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
    	// Fresh rows are inflated and their text view cached in the tag; reused rows read it back.
    	if(view==null){
    		view=inflater.inflate(R.layout.tab_class_item, null,false);
    		hodler.tv=(TextView)view.findViewById(R.id.tab_cls_item_id);
    		view.setTag(hodler);
    	}else{
    		hodler=(ViewHodler)view.getTag();
    	}
    	
    	String className = foodClass.get(i).getClassName();
		
		hodler.tv.setText(className);
		// Text colour and background are both set in each branch. A recycled tab must drop the
		// selected look, or two tabs would appear selected.
		if(curFoodClssPos==i){
			hodler.tv.setTextColor(Color.rgb(255,255,255));
			hodler.tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.frag_left2));
		}else{
			hodler.tv.setTextColor(Color.rgb(70,70,70));
			hodler.tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.frag_left));
		}
        
        return view;
    }

    class ViewHodler{
    	TextView tv;
    }
}
