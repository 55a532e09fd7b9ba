/*
 * Grid adapter that shows menu dishes with name, price per unit and a picture. It also wires each
 * cell's click by sold-out state. Every getView call inflates a new cell. The picture comes from
 * an AsyncImageLoader: a bitmap returned at once is set directly. Otherwise the loader's callback
 * finds the image view in the grid by its URL tag. Clicking a sold-out dish shows a toast, and
 * clicking any other dish goes through UiHelper.goFoodInfo with the dish id. The Context is cast
 * to Activity for that.
 */
package com.zaltaren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaren.app.bean.MenuListData;
import com.zaltaren.app.common.AsyncImageLoader;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.util.List;

public class ListViewFoodList extends BaseAdapter {
	
	/**
	 * Needed by the image callback, which searches this grid for the view tagged with the finished
	 * URL.
	 */
	private GridView listView;
    private List<MenuListData> food;
    private LayoutInflater inflater;
    private Context context;
    /**
     * One loader per adapter, shared by every cell's image request.
     */
    private AsyncImageLoader asyncImageLoader;

    public ListViewFoodList(Context context,List<MenuListData> food,GridView listView){
        this.food = food;
        this.context = context;
        this.listView = listView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        asyncImageLoader = new AsyncImageLoader();
    }

    @Override
    public int getCount() {
        return food.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    //每个Item都会调用该方法
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup){
    	ViewHolder holder = new ViewHolder();
    	// convertView is ignored and a new cell inflated each call, so no colour or listener from
    	// a previous dish carries over.
    	convertView = inflater.inflate(R.layout.food_list_item, null,false);
    	holder.foodNameTV = (TextView)convertView.findViewById(R.id.food_name_left);
        holder.foodPriceTV = (TextView)convertView.findViewById(R.id.food_price_left);
        holder.orderBT = (Button) convertView.findViewById(R.id.order_food);
        holder.foodImg = (ImageView)convertView.findViewById(R.id.food_img_left);
        convertView.setTag(holder);//绑定ViewHolder对象
    	
        holder.foodNameTV.setText(food.get(position).getName());
        // Price then unit, e.g. price 28 with unit 份 gives "28元/份".
        String foodPrice = food.get(position).getPrice()+"元/"+food.get(position).getUnit();
        holder.foodPriceTV.setText(foodPrice);

        String imageUrl = food.get(position).getImg();  
        holder.foodImg.setTag(imageUrl);  
        //这里是先将imageview的tag和url进行绑定，赋给AsyncImageLoader处理，处理完成后给调用imageview的回调，让imageview通过tag找到自己
        Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {  
            @Override
            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {  
                // The URL tag is used rather than holder.foodImg. If no view in the grid still
                // carries that URL, findViewWithTag returns null and the bitmap is dropped.
                ImageView imageViewByTag =(ImageView) listView.findViewWithTag(imageUrl);  
                if(imageViewByTag!=null){  
                    imageViewByTag.setImageBitmap(imageDrawable);  
                }  
            }  
        });  
        // A non-null result is available now and is set at once; otherwise the image is left to
        // the callback above.
        if(cacheImage != null){
        	holder.foodImg.setImageBitmap(cacheImage);
        }
        
        final String isSellOut = food.get(position).getIsSellOut();
        // "1" marks the dish as sold out. equals is called on the value, so a null getIsSellOut
        // throws here.
        if(isSellOut.equals("1")){
        	// The red name marks a sold-out dish; the else branch leaves the layout's colour,
        	// since every cell is freshly inflated.
        	holder.foodNameTV.setTextColor(context.getResources().getColor(R.color.red));
        	convertView.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v) {
        			UiHelper.ToastMessage(context,"该菜式已经沽清！！");
        		}
        	});
        }else{
	        // Context is cast to Activity, so the adapter must be built with an Activity or this
	        // throws ClassCastException.
	        convertView.setOnClickListener(UiHelper.goFoodInfo((Activity)context, food.get(position).getId()));
        }
        
        return convertView;
    } 

    class ViewHolder {
        public ImageView foodImg;
        public TextView foodNameTV;
        public TextView foodPriceTV;
        public Button orderBT;
    }
}
