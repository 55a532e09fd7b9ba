/*
 * Runs a food catalogue screen through two nested fragments. MenuClassList fetches the food
 * classes, lists them and swaps in a MenuListDetail for the chosen class. That detail fragment
 * loads the class's sub-classes and foods and offers picture or text display, name search,
 * second-class search and voice search. The activity's onCreate fills static fields (context,
 * AppContext, toolbar buttons, speech button) that both static fragment classes read, so it must
 * run before either fragment builds its views. Each network call runs on a plain Thread that
 * stores its parsed result in a field and posts a Message; a Handler made on the UI thread then
 * checks what and the list, filling an adapter on 1 or showing a toast otherwise.
 */
package com.zaltaren.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppException;
import com.zaltaren.app.AppManager;
import com.zaltaren.app.adapter.ListViewFoodChildClass;
import com.zaltaren.app.adapter.ListViewFoodClass;
import com.zaltaren.app.adapter.ListViewFoodList;
import com.zaltaren.app.adapter.ListViewFoodList2;
import com.zaltaren.app.adapter.ListViewSecondFoodClass;
import com.zaltaren.app.bean.FoodChildClass;
import com.zaltaren.app.bean.FoodClass;
import com.zaltaren.app.bean.MenuListData;
import com.zaltaren.app.bean.SecondFoodClass;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.BaiduSpeechManager;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.util.List;

/**
 * Activity that owns the menu screen's buttons; because the nested fragments are static classes
 * with no outer instance, they reach this activity's context and views only through the static
 * fields below.
 */
public class MenuList extends Activity {
	
	private Button goBack;
	private Button goIndex;
	
	/**
	 * Static so MenuListDetail can restyle these buttons and attach its own listeners; each newly
	 * created detail fragment overwrites the listeners set by the previous one.
	 */
	static Button picList;
	static Button textList;
	private static Button searchFood;
	
	private Button myOrderBT;
	
	private Button handWriteBT;
	
	/**
	 * Set in onCreate and read by both fragments for the saved display mode and for getCurrentTab
	 * when building request paths.
	 */
	static AppContext  appContext;
		
	/**
	 * Reassigned by each MenuListDetail.onCreateView, so name and voice search threads post to
	 * whichever handler was set last.
	 */
	static Handler searchFoodHandler=null;
	
	/**
	 * Assigned when the quick-search OK button is pressed, from the dialog view inflated for that
	 * click.
	 */
	static EditText queryET;
	
	/**
	 * The activity as a Context for the fragments' dialogs, toasts and adapters; null until
	 * onCreate runs.
	 */
	static Context thisActivity=null;
	
	private static ImageView speechBtn=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.mainTheme);
		setContentView(R.layout.menu_list);
		
		
		// The manager's activities are finished first and this one is registered afterwards, so it
		// is added only after the clear.
		AppManager.getAppManager().finishAllActivity();
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext)this.getApplication();
		
		thisActivity=this;
		
		picList=(Button)this.findViewById(R.id.pic_list);
		textList=(Button)this.findViewById(R.id.text_list);
		goBack=(Button)this.findViewById(R.id.go_back);
		goIndex=(Button)this.findViewById(R.id.go_index);
		searchFood=(Button)findViewById(R.id.search_food);
		myOrderBT =(Button)this.findViewById(R.id.my_order_list);
		handWriteBT = (Button)this.findViewById(R.id.hand_write);
		speechBtn=(ImageView)this.findViewById(R.id.speech);
		
		
		goBack.setOnClickListener(UiHelper.goOpenTable(this));
		goIndex.setOnClickListener(UiHelper.goIndex(this));
		
		myOrderBT.setOnClickListener(UiHelper.myOrderList(this));
		
		//手写
		handWriteBT.setOnClickListener(UiHelper.selectHandWriteType(this));
		handWriteBT.setOnLongClickListener(UiHelper.goAdvantWriteFood(this));
		
		// Drawable alpha runs from 0 to 255, so 200 leaves the speech button's background partly
		// see-through.
		speechBtn.getBackground().setAlpha(200);
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes Back and Home key events so they never reach the default
		// handling; every other key goes to the superclass.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK||event.getKeyCode() == KeyEvent.KEYCODE_HOME)
	    {
	    	return true;
	    }
    	else
    		return super.dispatchKeyEvent(event);  
	}

	/**
	 * Left-hand fragment: loads the food classes each time onActivityCreated runs, shows them in
	 * menu_cls_listview and opens the detail fragment for the first class, then for each clicked
	 * class.
	 */
	public static class MenuClassList extends Fragment{
		
		/**
		 * Static and written by the loader thread; the click listener indexes it by row position,
		 * which matches because the adapter is built from this same list.
		 */
		static  List<FoodClass> foodClass=null;
		/**
		 * Id of the class whose detail fragment is shown; stays 0 until the first load succeeds.
		 */
		int curFoodClassID=0;
		static Handler getMenuClassHandler=null;  
		ListViewFoodClass adapter = null;   
		
		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
		}  
        @Override  
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  
		{  
		        return inflater.inflate(R.layout.menu_class_fragment, container, false);  
		}  
        @Override  
		public void onPause() {  
		        super.onPause();  
		}
        @Override  
        public void onSaveInstanceState(Bundle outState) {  
            super.onSaveInstanceState(outState);  
        }  
        
        @Override  
		public void onActivityCreated(Bundle savedInstanceState)  {  
		        super.onActivityCreated(savedInstanceState);
		        
		        final Dialog getClsPD=UiHelper.createLoadingDialog(thisActivity,"获取菜式类别~");
				// Found through getActivity(), so the id must be reachable in the activity's view
				// tree rather than only in a detached fragment view.
				final ListView foodClassListView=(ListView)getActivity().findViewById(R.id.menu_cls_listview);
				
				// Assigned before the loader thread starts below, so the thread never posts to a
				// null handler; created on the UI thread, it runs handleMessage there, where the
				// adapter may be set.
				getMenuClassHandler=new Handler(){
					@Override  
					public void handleMessage(Message msg) {  
						super.handleMessage(msg);  
						if (msg.what == 1&&foodClass!=null&&!foodClass.isEmpty())
						{
							adapter = new ListViewFoodClass(thisActivity,0,foodClass);  
		                    foodClassListView.setAdapter(adapter);  
							// The first class is opened automatically, e.g. classes with ids 4, 9
							// and 12 open the detail fragment for 4.
							curFoodClassID=foodClass.get(0).getId();
							showFoodInfo();
						} else 
						{  
							UiHelper.ToastMessage(thisActivity, R.string.data_error);  
						}  
						// The loading dialog closes on success and on failure alike.
						getClsPD.dismiss();
					}
				};
				
				
				
		        getClsPD.show();
		        this.getMenuListThread().start();
		        
		      //获取FoodList
				foodClassListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position goes into a static field on the adapter class before
						// notifyDataSetChanged redraws the rows with it.
						ListViewFoodClass.curFoodClssPos=position;
		        		curFoodClassID=foodClass.get(position).getId();	
		        		showFoodInfo();
		        		adapter.notifyDataSetChanged();
					}

				});
	
		}
		
		
		/**
		 * Builds an unstarted thread for the FOOD_CLASS request; the parsed list is stored in the
		 * static foodClass and only a Message with what 1 or -1 is sent, so the handler reads the
		 * list itself.
		 */
		private Thread getMenuListThread(){
			
			
			return new Thread(){
				
				
				public void run(){
					Message msg=new Message();
					try {
						foodClass=FoodClass.parse(HttpUtil.getRequest(URLs.FOOD_CLASS));
						msg.what=1;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what=-1;
					}
					getMenuClassHandler.sendMessage(msg);
					
				}
			
			};//定义线程
			
			
			
			
			
		}
		
		

	
		
		/**
		 * Replaces the detail frame with a fresh fragment for curFoodClassID instead of updating the
		 * existing one.
		 */
		public void showFoodInfo(){
			
				// Make new fragment to show this selection.
				MenuListDetail details = MenuListDetail.newInstance(curFoodClassID);
				
				// Execute a transaction, replacing any existing fragment
				// with this one inside the frame.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				
				ft.replace(R.id.details, details);  
				
				/** 
                 * FragmentTransaction.TRANSIT_FRAGMENT_CLOSE，FragmentTransaction.TRANSIT_FRAGMENT_FADE 显示消失效果 
                 * FragmentTransaction.TRANSIT_FRAGMENT_OPEN ,FragmentTransaction.TRANSIT_FRAGMENT_FADE，显示出现效果 
                 * FragmentTransaction.TRANSIT_NONE 无效果 
                 */ 
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				
                // Unlike commit(), this does not throw when called after the activity has saved
                // its state, so a late click still swaps the frame; such a change can be lost if
                // state is later restored.
                ft.commitAllowingStateLoss();
			
		}
		
	
	}

	
	/**
	 * Right-hand fragment for one food class, whose id comes from the arguments set by
	 * newInstance. It fetches the foods and sub-classes and wires the activity's static buttons to
	 * display-mode switching, searches and speech.
	 */
	public static class MenuListDetail extends Fragment{
		
		/**
		 * Created in onCreate from thisActivity, so the activity must exist first; used only by
		 * the speech button's touch listener.
		 */
		BaiduSpeechManager speechManager=null;
		
		/**
		 * Quick name-search dialog; searchFoodHandler dismisses it when results arrive and skips
		 * it while it is null.
		 */
		Dialog mQuickDialog=null;
		
		/**
		 * Shared result slot written by every food-loading thread (whole class, sub-class, name,
		 * voice and second-class search) and read by both handlers and the mode buttons; the last
		 * write wins.
		 */
		List<MenuListData> foodList=null;
		
		/**
		 * Sub-classes of this fragment's class; the grid click listener indexes it by position.
		 */
		List<FoodChildClass> foodChildCls=null;
		ListViewFoodChildClass listViewFoodChildClass=null;
		
		/**
		 * Second-class picker dialog; getFoodInfoHandler closes it whenever a food list reply
		 * arrives while it is showing.
		 */
		Dialog classSearchDialog=null;
		
		Handler getFoodInfoHandler=null;
		
		/**
		 * Chosen sub-class id; 0 means none, which makes getFoodInfoThread query the whole class.
		 */
		int foodClsChild=0;
		
		/**
		 * Builds, without starting, a thread that fetches the foods of a second-level class, e.g.
		 * classID "12" requests SECOND_CLASS_Food + "/classID/12"; the reply goes to
		 * getFoodInfoHandler.
		 */
		final Thread searchFoodBySecondCls(final String classID){
			
			return new Thread(){
				
				
				public void run(){
					
					Message msg=new Message();
					// Starts at -1 and becomes 1 only after parsing succeeds, so any exception is
					// reported as a failure.
					msg.what=-1;
					try {
													
						foodList=MenuListData.parse(HttpUtil.getRequest(URLs.SECOND_CLASS_Food+"/classID/"+classID));
						msg.what=1;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (AppException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					getFoodInfoHandler.sendMessage(msg);
					
				}
				
			};//定义线程
			
			
		}
		
		

		
		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			
			speechManager=new BaiduSpeechManager(thisActivity);
			
		}
		
		/**
		 * Keeps the class id in the fragment arguments, which the framework restores when it
		 * re-creates the fragment, rather than in a field.
		 */
		public static MenuListDetail newInstance(int clsID) {  
			MenuListDetail details = new MenuListDetail();  
	        // Put the food class id into the arguments.  
			Bundle args = new Bundle();  
	        args.putInt("clsID", clsID);  
	        details.setArguments(args);  
	        return details;
	    }
		public int getFoodClassID(){
			
			// Bundle.getInt returns 0 when the key is absent, e.g. for an instance not made
			// through newInstance.
			return getArguments().getInt("clsID");  
		}
		
		@Override  
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {  
			
			 // Both dialogs are made once per view: getFoodInfoPD is shown by list loads and
			 // second-class searches, searchFoodInfoPD by name and voice searches, and only
			 // searchFoodHandler closes the latter.
			 final Dialog getFoodInfoPD=UiHelper.createLoadingDialog(getActivity(), "获取菜式信息~");
			 final Dialog searchFoodInfoPD=UiHelper.createLoadingDialog(getActivity(), "正在搜索菜式~");
			 LinearLayout foodInfoView = (LinearLayout)inflater.inflate(R.layout.food_list, null);
			 
			 final GridView foodChildClsListView=(GridView)foodInfoView.findViewById(R.id.menu_child_gridview);			 
			 final GridView foodListView=(GridView)foodInfoView.findViewById(R.id.food_list_listview);
										
			 final ListView foodListView2=(ListView)foodInfoView.findViewById(R.id.food_list_listview2);
			 
			 //显示的方式配置
			 if(appContext.getShowListTpye()==false){
				 picList.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_p_1));
				 textList.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_t_0));
				 foodListView.setVisibility(View.VISIBLE);
				 foodListView2.setVisibility(View.GONE);
			 }else{
				 picList.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_p_0));
				 textList.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_t_1));
				 foodListView.setVisibility(View.GONE);
				 foodListView2.setVisibility(View.VISIBLE);
			 }
			 
			 
			 getFoodInfoPD.show();
		     
		     // Handles replies for the whole class, for a sub-class and for a second-class search,
		     // rendering foodList into the view that matches the current mode.
		     getFoodInfoHandler=new Handler(){
		      		@Override  
					public void handleMessage(Message msg) {  
		      			super.handleMessage(msg);
		      			
		      			// Closes the second-class picker whenever it is still showing, whichever
		      			// request produced this reply.
		      			if (classSearchDialog!=null&&classSearchDialog.isShowing()) {
							classSearchDialog.dismiss();	//关闭
						}
		      			
		      			if (msg.what == 1&&foodList!=null&&!foodList.isEmpty())
		      			{
		      				//选择不同的视图模式
		      				if( appContext.getShowListTpye()==false){
		      					ListViewFoodList adapter = new ListViewFoodList(thisActivity,foodList,foodListView);  
		      					foodListView.setAdapter(adapter);			//图片模式
		      				}else{
		      		            
		      					
		      					ListViewFoodList2 adapter =new ListViewFoodList2(thisActivity,foodList);
		      					foodListView2.setAdapter(adapter);		//文字模式
		      				}
		                    
		                   	
		      				
		      			} else 
		      			{  
		      				UiHelper.ToastMessage(thisActivity, R.string.data_error);  
		      			}  
		      			getFoodInfoPD.dismiss();  
					}
		      		

		      	};
		     // Starts the first load for this class; onResume starts the same load again whenever
		     // the fragment resumes.
		     this.getFoodInfoThread().start();
		      	
		      	
		      	
		      	
	       	
	       	//切换到图片模式
	       	picList.setOnClickListener(new View.OnClickListener() 
	       	{			
	       		@Override
	       		public void onClick(View v) 
	       		{
	       			// The mode is saved in AppContext so later fragments and handlers pick the
	       			// same view; the adapter is rebuilt from the current foodList without a new
	       			// request.
	       			appContext.setShowListTpye(false);
	       			picList.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_p_1));
	       			textList.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_t_0));
	       			foodListView2.setVisibility(View.GONE);
	       			foodListView.setVisibility(View.VISIBLE);
	       			
	       			ListViewFoodList adapter = new ListViewFoodList(thisActivity,foodList,foodListView);  
      				foodListView.setAdapter(adapter);
	       		}
	       	});
	       	
	       	//切换到文字模式
	       	textList.setOnClickListener(new View.OnClickListener() 
	       	{			
	       		@Override
	       		public void onClick(View v) 
	       		{

	       			// Mirrors the picture switch: stores true and rebuilds the text list from the
	       			// current foodList.
	       			appContext.setShowListTpye(true);
	       			picList.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_p_0));
	       			textList.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_t_1));
	       			foodListView.setVisibility(View.GONE);
	       			foodListView2.setVisibility(View.VISIBLE);
	       			
	       			ListViewFoodList2 adapter = new ListViewFoodList2(thisActivity,foodList);
      				foodListView2.setAdapter(adapter);
	       		}
	       	});
		     
		     
		     
		     // Handler for the sub-class grid; its list, foodChildCls, is what later grid clicks
		     // index into.
		     final Handler handleChildClass = new Handler(){
		      		@Override  
					public void handleMessage(Message msg) {  
		      			super.handleMessage(msg);
		      			if (msg.what == 1&&foodChildCls!=null&&!foodChildCls.isEmpty()&&thisActivity!=null) 
		      			{
		      				listViewFoodChildClass = new ListViewFoodChildClass(thisActivity,0,foodChildCls);  
		      				foodChildClsListView.setAdapter(listViewFoodChildClass);  
		      			} else 
		      			{  
		      				UiHelper.ToastMessage(thisActivity, R.string.data_error);  
		      			}  
					}

		      	};
		      	
		      	new Thread(){
					public void run(){
						Message msg=new Message();
						msg.what=0;
						try {
							// Set to 1 before the request, so the handler judges success by
							// foodChildCls being non-null and non-empty.
							msg.what=1;
							// e.g. class id 3 requests FOOD_CHILD_CLASS + "/pid/3".
							foodChildCls=FoodChildClass.parse(HttpUtil.getRequest(URLs.FOOD_CHILD_CLASS+"/pid/"+getFoodClassID()));
						} catch (IOException e) {
							e.printStackTrace();
						} catch (AppException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						handleChildClass.sendMessage(msg);
						
					}
				
				}.start();
			
				//获取FoodList
				foodChildClsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,final int position,
							long id) {
						System.out.println("==================="+foodChildCls.get(position).getId());
						
						getFoodInfoPD.show();
						// Remembered so that onResume's reload keeps this sub-class filter instead
						// of returning to the whole class.
						foodClsChild=foodChildCls.get(position).getId();
						new Thread(){	
							public void run() {
								Message msg=new Message();
								msg.what = -1;

								try {
									// e.g. class 3, sub-class 7 and getCurrentTab() of 5 request
									// FOOD_INFO + "/foodClsID/3/cid/7/tid/5"; position is final so
									// this thread can read it.
									foodList=MenuListData.parse(HttpUtil.getRequest(URLs.FOOD_INFO+"/foodClsID/"+getFoodClassID()+"/cid/"+foodChildCls.get(position).getId()+"/tid/"+appContext.getCurrentTab()));
									msg.what = 1;
								} catch (IOException e) {
									e.printStackTrace();
									
								} catch (AppException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
								getFoodInfoHandler.sendMessage(msg); 
							
							};
						}.start();
						
						
						// The selected position is stored statically on the adapter class before
						// the grid redraws; listViewFoodChildClass exists here because the grid
						// only has rows after handleChildClass set its adapter.
						ListViewFoodChildClass.curFoodClssPos=position;
						listViewFoodChildClass.notifyDataSetChanged();
					}
					
				});
			
			
				
				//添加语音识别
				speechBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				
				// Recognition starts on finger down and stops on finger up, so the button is held
				// while speaking.
				speechBtn.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							speechManager.runSpeech(new BaiduSpeechManager.SpeechBaiduResultListener() {
								
								@Override
								public void onResult(String result) {
									// The recognized text is shown, then trimmed and passed to the
									// voice search, whose reply goes to searchFoodHandler.
									Toast.makeText(thisActivity, result, Toast.LENGTH_LONG).show();
									searchFoodInfoPD.show();
									searchFoodByVoice(result.trim()).start();
								}
							});
							break;
						case MotionEvent.ACTION_UP:
							speechManager.stopSpeeh();
							
							break;
						default:
							break;
						}
						
						// Returning false leaves the event unconsumed, so the view's own click
						// handling still runs.
						return false;
					}
				});
	
			
				
				
			//根据二级分类查询菜式
				searchFood.setOnLongClickListener(new View.OnLongClickListener() {
					
					// A long press opens a picker of second-level classes; returning true consumes
					// it so the short-press search listener below does not also fire.
					@Override
					public boolean onLongClick(View v) {
						View view = LayoutInflater.from(thisActivity).inflate(
								R.layout.send_order_dialog,null);
						TextView dialogTitle=(TextView)view.findViewById(R.id.dialog_title);
						final ListView listview=(ListView)view.findViewById(R.id.send_require_listview);
						final EditText ed=(EditText)view.findViewById(R.id.send_require);
						// Holds the chosen class id as text; the OK button reads it back as the
						// classID path value.
						final TextView classIdTV =(TextView)view.findViewById(R.id.gome_ip);
						Button cancelBT=(Button)view.findViewById(R.id.dialog_cancel);
						Button okBT=(Button)view.findViewById(R.id.dialog_ok);
						
						
						dialogTitle.setText(R.string.select_class);
						classSearchDialog = new Dialog(thisActivity,R.style.common_dialog);
						classSearchDialog.setContentView(view);
						
						cancelBT.setOnClickListener(new View.OnClickListener() 
						{
							
							@Override
							public void onClick(View v) 
							{
								classSearchDialog.dismiss();
							}
						});
						
						
						okBT.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								// Read at click time, so it holds the last row tapped or the first
								// class filled in by GetSClass.
								final String classID = classIdTV.getText().toString();		
								
								getFoodInfoPD.show();
								//继续获取菜式信息 跳出新的线程
								searchFoodBySecondCls(classID).start();
								
							}
						});
						
						
						// The dialog is not shown here; GetSClass's handler shows it once the
						// class list request finishes.
						new GetSClass(thisActivity,listview,classSearchDialog,ed,classIdTV).getData();
						
						return true;
					}
					
					// Loads the second-level class list into the picker dialog and tracks the
					// selection in two views: the name in editText and the id in classIdTV.
					class GetSClass 
					{

						Handler handler=null;
						List<SecondFoodClass> data=null;
						ListView lv=null;
						Context context=null;
						Dialog dialog=null;
						EditText editText=null;
						TextView classIdTV=null;
						Dialog PD = null;

						GetSClass(Context ctx,ListView listview,Dialog dialog,EditText ed,TextView idTV)
						{

							handler=null;
							data=null;
							PD=null;
							lv=listview;
							context=ctx;
							this.dialog=dialog;
							editText=ed;
							classIdTV=idTV;

							// Each long press builds a new GetSClass with its own loading dialog,
							// so no state carries over between pickers.
							PD=UiHelper.createLoadingDialog(ctx, "正在处理~");

						}

						private void getData()
						{
							PD.show();
							Thread thread = new Thread() 
							{
								public void run() 
								{

									Message msg = new Message();
									msg.what = -1;

									try 
									{
										// Set before the request, so success is judged by data
										// being non-null and non-empty.
										msg.what = 1;
										data=SecondFoodClass.parse(HttpUtil.getRequest(URLs.SECOND_CLASS));
									} 
									catch (IOException e) 
									{

										e.printStackTrace();
									} 
									catch (AppException e) 
									{

										e.printStackTrace();
									}
									catch (Exception e) 
									{
										e.printStackTrace();
									}
									handler.sendMessage(msg);
								};
							};

							// Assigned after the thread object is built but before thread.start,
							// so run reads it only once it is set.
							handler = new Handler() 
							{
								 @Override  
								public void handleMessage(Message msg) {  
									super.handleMessage(msg);
									
									PD.dismiss();
									// The picker opens whether or not the load succeeded; on
									// failure it has no rows and a toast follows.
									dialog.show();
									if (msg.what == 1&&data!=null&&!data.isEmpty())
									{
										dialog.show();	
										ListViewSecondFoodClass adapter = new ListViewSecondFoodClass(context,data);  
				                        lv.setAdapter(adapter);  
				                        // Preselects the first class so OK works without a tap,
				                        // e.g. a first entry with id 8 puts "8" in classIdTV.
				                        editText.setText(data.get(0).getClassName());
				                        classIdTV.setText(""+data.get(0).getId());
				                        
				                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {

												editText.setText(data.get(position).getClassName());
												classIdTV.setText(""+data.get(position).getId());
											}
				                        	
				                        });
				                        
				                        
										
									} 
									else 
									{  
										UiHelper.ToastMessage(context, R.string.data_error);  
									} 

								}
							};
							thread.start();
						}	
					}
					
					
				});
				
				
				
				//根据名称进行快速搜索
				searchFood.setOnClickListener(new View.OnClickListener() 
				{

					@Override
					public void onClick(View v) 
					{
						// Each click inflates a new dialog and replaces mQuickDialog.
						final View view = LayoutInflater.from(thisActivity).inflate(
								R.layout.search_food_dialog,null);
						TextView dialogTitle=(TextView)view.findViewById(R.id.dialog_title);
						Button cancelBT=(Button)view.findViewById(R.id.dialog_cancel);
						Button okBT=(Button)view.findViewById(R.id.dialog_ok);
						
						dialogTitle.setText(R.string.search_food_label);
						mQuickDialog = new Dialog(thisActivity,R.style.common_dialog);
						mQuickDialog.setContentView(view);
						
						
						cancelBT.setOnClickListener(new View.OnClickListener() 
						{
							
							@Override
							public void onClick(View v) 
							{
								mQuickDialog.dismiss();
							}
						});
						
						
						okBT.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								// The query field is looked up in this click's dialog view and
								// kept in the static queryET.
								queryET=(EditText)view.findViewById(R.id.search_food_edit_text);
								String query=queryET.getText().toString().trim();
								// Input that is empty after trimming gets a prompt and sends no
								// request.
								if(query.equals("")){
									UiHelper.ToastMessage(getActivity(), "请输入查询内容！");
								}else{
									searchFoodInfoPD.show();
									
									//继续搜索菜式信息 跳出新的线程
									 searchFoodInfoThread(query.trim()).start();
									
									
								}
							}
						});
						
						
						
						
						mQuickDialog.show();
					}
				});
				
				
				
				// Stored in the activity's static field, so the most recent detail fragment's
				// views receive name and voice search results; a failure or empty list shows a
				// no-match message instead of the generic data error.
				searchFoodHandler =new Handler(){
		 			@Override  
					public void handleMessage(Message msg) {  
		 				super.handleMessage(msg); 
		 				
		 				// mQuickDialog stays null until the quick search has been opened, e.g.
		 				// when a voice search comes first.
		 				if (mQuickDialog!=null) {
		 					mQuickDialog.dismiss();
						}

		      			if (msg.what == 1&&foodList!=null&&!foodList.isEmpty())
		      			{
		      				//选择不同的视图模式
		      				if( appContext.getShowListTpye()==false){
		      					
		      					ListViewFoodList adapter = new ListViewFoodList(thisActivity,foodList,foodListView);  
		      					foodListView.setAdapter(adapter);			//图片模式
		      				}else{
		      		    
		      					ListViewFoodList2 adapter =new ListViewFoodList2(thisActivity,foodList);
		      					foodListView2.setAdapter(adapter);		//文字模式
		      				}
		      		            
		      			} else 
		      			{  
		      				UiHelper.ToastMessage(thisActivity, "没有相关菜品！");
		      			}  
		      			searchFoodInfoPD.dismiss();  
					}
		      	};					
				
			return foodInfoView;
		}
		         
		
		@Override
		public void onResume(){
			super.onResume();
			
			// Runs on every resume, including right after the first onCreateView, which has
			// already started one load; getFoodInfoHandler treats each reply the same way.
			this.getFoodInfoThread().start();
				
		}
		    

		
		//设置handle进行显示(根据不同的菜式ID)
		private Thread getFoodInfoThread(){
			return new Thread()
			{	
				public void run() {
					Message msg=new Message();
					msg.what = -1;

					try {
						
						// foodClsChild 0 queries the whole class, e.g. class 3 with
						// getCurrentTab() of 5 gives FOOD_INFO + "/foodClsID/3/tid/5"; once
						// sub-class 7 is picked it gives "/foodClsID/3/cid/7/tid/5".
						if (foodClsChild==0) {
							foodList=MenuListData.parse(HttpUtil.getRequest(URLs.FOOD_INFO+"/foodClsID/"+getFoodClassID()+"/tid/"+appContext.getCurrentTab()));
						}else{
							foodList=MenuListData.parse(HttpUtil.getRequest(URLs.FOOD_INFO+"/foodClsID/"+getFoodClassID()+"/cid/"+foodClsChild+"/tid/"+appContext.getCurrentTab()));
						}
						
						msg.what = 1;
					} catch (IOException e) {
						e.printStackTrace();
						
					} catch (AppException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
					getFoodInfoHandler.sendMessage(msg); 
				
				};
			};
		}
		

		//根据菜式名称关键字搜索
		final Thread searchFoodInfoThread(final String query ){
			
			// Same pattern as the other loaders, but the reply goes to the static
			// searchFoodHandler, which closes the quick dialog and searchFoodInfoPD.
			return new Thread(){
				
				
				public void run(){
					
					Message msg=new Message();
					msg.what=-1;
					try {
							
						// The query, escaped as one path segment, is placed straight after the search
						// path, followed by the tab id.
						foodList=MenuListData.parse(HttpUtil.getRequest(URLs.SEARCH_FOOD+HttpUtil.encodeSegment(query)+"/tid/"+appContext.getCurrentTab()));
						msg.what=1;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (AppException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					searchFoodHandler.sendMessage(msg);
					
				}
				
			};//定义线程
			
			
			
		}
		
		
		//以语音根据名称关键字搜索
		final Thread searchFoodByVoice(final String query ){				
			
			// The trimmed recognized text is appended after SEARCH_FOOD_VOICE as given, followed
			// by "/tid/" and getCurrentTab(); the reply goes to searchFoodHandler.
			return new Thread(){
				
				
				public void run(){
					
					Message msg=new Message();
					msg.what=-1;
					try {
							
						foodList=MenuListData.parse(HttpUtil.getRequest(URLs.SEARCH_FOOD_VOICE+query+"/tid/"+appContext.getCurrentTab()));
						msg.what=1;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (AppException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					searchFoodHandler.sendMessage(msg);
					
				}
				
			};//定义线程
			
			
			
		}
		
	
	}
		
}
