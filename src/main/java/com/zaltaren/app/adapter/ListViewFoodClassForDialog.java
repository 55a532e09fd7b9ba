/*
 * Adapter for food category names shown in a dialog. The selected index is drawn orange and the
 * rest in a near-white colour. The selection is a static field of this class, separate from the
 * other category adapters, and is written by the constructor. Rows reuse views through a holder
 * kept in the view's tag. The stored Context is kept alongside the inflater.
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
public class ListViewFoodClassForDialog extends BaseAdapter {

    private List<FoodClass> foodClass;
    private LayoutInflater inflater;
    /**
     * Static, so all dialog adapters of this class share one selected index; 0 by default.
     */
    public static int curFoodClssPos=0;
    private Context context;

    public ListViewFoodClassForDialog(Context context,int position,List<FoodClass> foods) {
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
    	if(view==null){
    		// Uses the dialog row layout, but looks up the same text view id as the tab adapter.
    		view=inflater.inflate(R.layout.food_class_dialog_item, null,false);
    		hodler.tv=(TextView)view.findViewById(R.id.tab_cls_item_id);
    		view.setTag(hodler);
    	}else{
    		hodler=(ViewHodler)view.getTag();
    	}
    	
    	String className = foodClass.get(i).getClassName();
		
		hodler.tv.setText(className);
		// Each branch sets the colour so recycling cannot leave an old highlight. With the index
		// at 3, only the fourth row is orange.
		if(curFoodClssPos==i){
			hodler.tv.setTextColor(Color.rgb(242,116,14));
		}else{
			hodler.tv.setTextColor(Color.rgb(254,253,252));
		}
        
        return view;
    }

    class ViewHodler{
    	TextView tv;
    }
}
