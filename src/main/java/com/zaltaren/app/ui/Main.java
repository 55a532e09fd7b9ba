/*
 * Shows the restaurant's tables grouped by area and lets staff open, split or quick-open a table.
 * TablesFragment fetches the table classes on a worker thread and fills a list. In dual-pane mode
 * it swaps in a DetailsFragment keyed by the chosen class id. DetailsFragment fetches that class's
 * tables into a grid the same way. Each network call runs on its own Thread and posts a Message to
 * a Handler created on the UI thread, which updates views and dialogs. A successful open writes
 * table id, name, people count, status "1" and trade number into the shared AppContext, then
 * starts MenuList.
 */
package com.zaltaren.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppException;
import com.zaltaren.app.AppManager;
import com.zaltaren.app.adapter.ListViewMenuItem;
import com.zaltaren.app.adapter.ListViewTableClass;
import com.zaltaren.app.adapter.ListViewTableList;
import com.zaltaren.app.bean.TableClass;
import com.zaltaren.app.bean.TableInfo;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main extends Activity {
	/**
	 * Static so the static nested fragments can read it; it is assigned only in onCreate, so the
	 * fragments depend on a Main instance having been created first.
	 */
	static AppContext appContext;
	private Button goBack;
	private Button goIndex;
	private Button refresh;
	private Button quickOpen;
	/**
	 * False for the onResume that follows onCreate; every later resume recreates the activity.
	 */
	private Boolean isReload = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Restart the activity on every return so the table states are reloaded
		if (this.isReload) {
			// Finishing before starting a new Main keeps a single instance; the new instance
			// starts with isReload false again, so its first onResume does not restart it in a
			// loop.
			finish();
			Intent intent = new Intent(Main.this, Main.class);
			startActivity(intent);
		} else {
			this.isReload = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.mainTheme);
		setContentView(R.layout.main);
		appContext = (AppContext) getApplication();
		// Registers this activity with the app-wide AppManager.
		AppManager.getAppManager().addActivity(this);
		refresh = (Button) findViewById(R.id.refresh_tb);
		goBack = (Button) findViewById(R.id.go_back);
		goIndex = (Button) findViewById(R.id.go_index);
		quickOpen = (Button) findViewById(R.id.open_table_by_input);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recreating the activity reruns both fragments' loads, which refreshes area and
				// table data.
				finish();
				Intent intent = new Intent(Main.this, Main.class);
				startActivity(intent);
			}
		});
		// Back and index share the same navigation listener from UiHelper.
		goBack.setOnClickListener(UiHelper.goIndex(this));
		goIndex.setOnClickListener(UiHelper.goIndex(this));
		quickOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a fresh dialog on every click; the final views are captured by the nested
				// listeners below.
				LayoutInflater quickOpenInflater = LayoutInflater.from(Main.this);
				final View view = quickOpenInflater.inflate(R.layout.quick_open_table, null);
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				final EditText tableNameED = (EditText) view.findViewById(R.id.table_name);
				final EditText peopleED = (EditText) view.findViewById(R.id.people_num);
				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				dialogTitle.setText(R.string.input_info_to_open_table_tips);
				final Dialog mQuickDialog = new Dialog(Main.this, R.style.common_dialog);
				mQuickDialog.setContentView(view);
				cancelBT.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mQuickDialog.dismiss();
					}
				});
				okBT.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Created on each OK press but shown only after the input passes the
						// checks.
						final Dialog openTablePD = UiHelper.createLoadingDialog(Main.this, "正在处理~");
						final String tableNameStr = tableNameED.getText().toString();
						final String peopleNumStr = peopleED.getText().toString();
						int peopleNumInt = StringUtils.toInt(peopleNumStr);
						// Both fields must be filled: an empty name, or a people count that
						// converts to 0 (such as "0"), falls through to the illegal-input toast.
						Boolean checkTableName = !tableNameStr.equals("");
						Boolean checkPeopleNum = (peopleNumInt != 0);
						if (checkTableName && checkPeopleNum) {
							openTablePD.show();
							// Built on the UI thread inside the click, so handleMessage runs
							// there; it closes both dialogs before looking at the outcome.
							final Handler handlerQuickOpen = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									openTablePD.dismiss();
									mQuickDialog.dismiss();
									switch (msg.what) {
									// The server replies with a code: "1" table not found, "2"
									// table busy, "3" system error; any other reply is the opened
									// table's details.
									case 1:
										String data = msg.getData().getString("data");
										if (data.equals("1"))
											UiHelper.ToastMessage(Main.this, R.string.msg_table_not_exist);
										else if (data.equals("2"))
											UiHelper.ToastMessage(Main.this, R.string.msg_table_busy);
										else if (data.equals("3")) {
											UiHelper.ToastMessage(Main.this, R.string.msg_system_error);
										} else {
											// Response format: tableId###tableName###peopleNum###tradeNo
											String[] m = data.split("###");
											// For a reply "12###A3###4###T001": current table 12,
											// name "A3", people "4位", status "1", trade number
											// "T001".
											appContext.setCurrentTab(StringUtils.toInt(m[0]));
											appContext.setTableName(m[1]);
											appContext.setPeopleNum(m[2] + "位");
											appContext.setTableStatus("1");
											appContext.setTradeNo(m[3]);

											Intent intent = new Intent();
											intent.setClass(Main.this, MenuList.class);
											startActivity(intent);
											// Main finishes so MenuList replaces it on the back
											// stack.
											finish();
										}
										break;
									// what 2 is set by the worker when the request throws.
									case 2:
										UiHelper.ToastMessage(Main.this, R.string.msg_system_error);
										break;
									default:
										UiHelper.ToastMessage(Main.this, R.string.msg_system_error);
										break;
									}
								}
							};

							// The POST runs off the UI thread; the duty number comes from
							// AppContext along with both raw input strings.
							new Thread() {
								public void run() {
									String duty = appContext.getDutyNo();
									Map<String, String> postMap = new HashMap<String, String>();
									postMap.put("table_name", tableNameStr);
									postMap.put("people_num", peopleNumStr);
									postMap.put("duty", duty);
									Message msg = new Message();
									try {
										msg.what = 1;
										Bundle bundle = new Bundle();
										String data = HttpUtil.postRequest(URLs.QUICK_OPEN_TABLE, postMap);
										bundle.putString("data", data);
										msg.setData(bundle);
									} catch (Exception e) {
										msg.what = 2;
										e.printStackTrace();
									}
									// Sent on both paths, so the loading dialog is always
									// dismissed.
									handlerQuickOpen.sendMessage(msg);
								}
							}.start();
						} else {
							UiHelper.ToastMessage(Main.this, R.string.msg_illegal);
						}
					}
				});
				mQuickDialog.show();
			}
		});

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent events) {
		// Back and Home key events are consumed, so the on-screen buttons are the only way out of
		// this screen.
		switch (events.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_HOME:
			return true;
		default:
			return super.dispatchKeyEvent(events);
		}
	}

	/**
	 * Grid of the tables in one table class, fetched by the class id held in the fragment
	 * arguments.
	 */
	static public class DetailsFragment extends Fragment {
		/**
		 * Grid position of the long-pressed table, read later by openTableHandler to fill
		 * AppContext.
		 */
		int tabPosition;
		Handler tabHandler;
		/**
		 * Shared by every open-table request made through openTableThread.
		 */
		Handler openTableHandler;
		/**
		 * Assigned on the loadTab worker thread and read on the UI thread only after tabHandler
		 * receives the message.
		 */
		List<TableInfo> tabList;
		Context mContext;
		Dialog openTablePD;
		ListView advItemMenu;
		List<String> advMenuData;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		/**
		 * Stores the table class id, not a list position, under "index"; TablesFragment compares
		 * it with getShownIndex to decide whether to replace the fragment.
		 */
		public static DetailsFragment newInstance(int index) {
			DetailsFragment details = new DetailsFragment();
			Bundle args = new Bundle();
			args.putInt("index", index);
			details.setArguments(args);
			return details;
		}

		public int getShownIndex() {
			return getArguments().getInt("index", 0);
		}

		@Override
		public void onAttach(Activity activity) {
			// Kept before onCreateView, which uses it to build dialogs and the adapter.
			mContext = activity;
			super.onAttach(activity);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout tablesGrid = null;
			// With no container nothing is inflated or loaded, and null is returned.
			if (container != null) {
				final Dialog pd = UiHelper.createLoadingDialog(mContext, "加载餐台信息~");
				tablesGrid = (LinearLayout) inflater.inflate(R.layout.tables, null);
				final GridView grid = (GridView) tablesGrid.findViewById(R.id.table_grid);
				// Shown by the open-table OK button and dismissed in openTableHandler.
				openTablePD = UiHelper.createLoadingDialog(mContext, "正在处理~");
				pd.show();
				tabHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// An empty result is treated like a failure and also shows the network
						// toast; the null context check covers a fragment already detached.
						if (msg.arg1 == 1 && tabList != null && !tabList.isEmpty() && mContext != null) {
							ListViewTableList adapter = new ListViewTableList(mContext, tabList);
							grid.setAdapter(adapter);
						} else {
							UiHelper.ToastMessage(mContext, R.string.network_not_connected);
						}
						// Dismissed on both paths.
						pd.dismiss();
					}
				};
				grid.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View clickedView, final int position, long id) {
						// Buffet tables go to PostCard with the table name and per-card amount as
						// extras; other tables open MenuList only when their status is non-zero,
						// so a status-0 table does nothing on tap and is opened from the
						// long-press menu.
						if (tabList.get(position).getIsBuffet() == 1) {
							UiHelper.ToastMessage(mContext, "进入" + tabList.get(position).getTabName() + "刷卡消费模式！");
							Intent intent = new Intent();
							intent.putExtra("POST_TOTLE", tabList.get(position).getTabName());
							intent.putExtra("POST_SINGLE_MONEY", tabList.get(position).getPostCardMoney());
							intent.setClass(getActivity(), PostCard.class);
							getActivity().startActivity(intent);
						} else {
							if (tabList.get(position).getStatus() != 0) {
								// Copies the tapped table's state into the shared AppContext
								// before switching to MenuList.
								appContext.setCurrentTab(tabList.get(position).getId());
								appContext.setTableName(tabList.get(position).getTabName());
								appContext.setPeopleNum(tabList.get(position).getPeopleNum());
								appContext.setTableStatus(tabList.get(position).getStatus() + "");
								appContext.setTradeNo(tabList.get(position).getTradeNo() + "");
								Intent intent = new Intent();
								intent.setClass(getActivity(), MenuList.class);
								getActivity().startActivity(intent);
								getActivity().finish();
							}
						}
					}
				});
				grid.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View clickedView, final int position, long id) {
						// Captured as finals because the menu and network callbacks below run
						// after this method returns.
						final int status = tabList.get(position).getStatus();
						final String tid = tabList.get(position).getId() + "";
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						final View view = inflater.inflate(R.layout.order_list_item_menu, null);
						TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
						dialogTitle.setText("你需要...");
						final Dialog closeMenu = new Dialog(getActivity(), R.style.common_dialog);
						closeMenu.setContentView(view);
						advItemMenu = (ListView) view.findViewById(R.id.order_item_menu);
						// Item 0 is always split; item 1 (open) exists only when status is 0, so
						// the switch below reaches case 1 only for free tables.
						advMenuData = getMenuItem(status);
						ListViewMenuItem adapter = new ListViewMenuItem(getActivity(), advMenuData);
						advItemMenu.setAdapter(adapter);
						closeMenu.show();
						advItemMenu.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> menuParent, View menuView, int menuPos, long menuId) {
								closeMenu.dismiss();
								switch (menuPos) {
								case 0:
									// One loading dialog serves both split steps: dismissed when
									// the first reply arrives, shown again when the user confirms.
									final Dialog commonPD = UiHelper.createLoadingDialog(getActivity(), "处理中~");
									commonPD.show();
									// Split is two requests: SPLIT_TABLE/tid/<id> returns text
									// shown in a confirm dialog, and confirming sends
									// SPLIT_TABLE_HANDLER/tid/<id>; for tid 7 the first URL is
									// URLs.SPLIT_TABLE + "/tid/7".
									final Handler splitTabHandler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											commonPD.dismiss();
											super.handleMessage(msg);
											Bundle bundle = msg.getData();
											// what stays -1 when the request throws, which leads
											// to the network toast.
											if (msg.what == 1 && bundle != null) {
												String responeMsg = bundle.getString("MSG");
												LayoutInflater inflater = LayoutInflater.from(getActivity());
												final View view = inflater
														.inflate(R.layout.confirm_dialog, null);
												TextView dialogTitle = (TextView) view
														.findViewById(R.id.dialog_title);
												TextView dialogCont = (TextView) view
														.findViewById(R.id.confirm_text);
												Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
												Button okBT = (Button) view.findViewById(R.id.dialog_ok);
												dialogTitle.setText(R.string.comfirm);
												dialogCont.setText(responeMsg);
												final Dialog mQuickDialog = new Dialog(getActivity(),
														R.style.common_dialog);
												mQuickDialog.setContentView(view);
												cancelBT.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														mQuickDialog.dismiss();
													}
												});
												okBT
														.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(View v) {
																commonPD.show();
																final Handler handler = new Handler() {
																	@Override
																	public void handleMessage(Message msg) {
																		commonPD.dismiss();
																		super.handleMessage(msg);
																		if (msg.what == 1) {
																			String data = msg
																					.getData()
																					.getString(
																							"MSG");
																			// Only the literal reply "success" counts; the
																			// activity then restarts so the grid shows the new
																			// table state.
																			if (data
																					.equals("success")) {
																				UiHelper
																						.ToastMessage(
																								getActivity(),
																								"分台成功");
																				getActivity()
																						.finish();
																				Intent intent = new Intent(
																						getActivity(),
																						Main.class);
																				startActivity(intent);
																			} else {
																				UiHelper
																						.ToastMessage(
																								getActivity(),
																								"操作失败！");
																			}
																		} else {
																			UiHelper
																					.ToastMessage(
																							getActivity(),
																							R.string.network_not_connected);
																		}
																	}
																};

																new Thread() {
																	public void run() {
																		Message msg = new Message();
																		// Starts at -1 so a thrown request is reported as a
																		// network failure.
																		msg.what = -1;
																		try {
																			String message = HttpUtil
																					.getRequest(URLs.SPLIT_TABLE_HANDLER
																							+ "/tid/"
																							+ tid);
																			msg.what = 1;
																			Bundle bundle = new Bundle();
																			bundle.putString(
																					"MSG",
																					message);
																			msg.setData(bundle);
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																		handler.sendMessage(msg);
																	}
																}.start();

															}
														});
												mQuickDialog.show();
											} else {
												UiHelper.ToastMessage(getActivity(),
														R.string.network_not_connected);
											}
										}
									};
									new Thread() {
										public void run() {
											Message msg = new Message();
											msg.what = -1;
											try {
												Bundle bundle = new Bundle();
												String newTable = HttpUtil
														.getRequest(URLs.SPLIT_TABLE + "/tid/" + tid);
												msg.what = 1;
												bundle.putString("MSG", newTable);
												msg.setData(bundle);
											} catch (Exception e) {
												e.printStackTrace();
											}
											splitTabHandler.sendMessage(msg);
										}
									}.start();
									break;
								case 1:
									// Saved in the field because the shared openTableHandler has
									// no other way to know which table was opened.
									tabPosition = position;
									final LayoutInflater openTableInflater = LayoutInflater.from(getActivity());
									final View view = openTableInflater.inflate(R.layout.open_table_dialog, null);
									TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
									Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
									Button okBT = (Button) view.findViewById(R.id.dialog_ok);
									dialogTitle.setText("台号：" + tabList.get(position).getTabName());
									final Dialog mQuickDialog = new Dialog(getActivity(), R.style.common_dialog);
									mQuickDialog.setContentView(view);

									cancelBT.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											mQuickDialog.dismiss();
										}
									});
									okBT.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											EditText peopleNumED = (EditText) view.findViewById(R.id.input_people_num);
											String peopleNum = peopleNumED.getText().toString();
											// An empty field or a count converting to 0 clears the
											// field and asks again without sending anything.
											if (peopleNum.equals("") || StringUtils.toInt(peopleNum) == 0) {
												peopleNumED.setText("");
												UiHelper.ToastMessage(getActivity(), "请输入人数！");
											} else {
												String tableID = tabList.get(position).getId() + "";
												String duty = appContext.getDutyNo();
												Map<String, String> postMap = new HashMap<String, String>();
												postMap.put("table_id", tableID);
												postMap.put("people_num", peopleNum);
												postMap.put("duty", duty);
												// openTablePD is dismissed by openTableHandler when
												// the reply arrives.
												openTablePD.show();
												openTableThread(postMap).start();
											}
										}
									});
									mQuickDialog.show();
									break;
								}
							}
						});
						return true;
					}
				});
				// Reply "0" means the server could not open the table; otherwise it is
				// "peopleNum###tradeNo", such as "4###T88", giving people "4位" and trade number
				// "T88".
				openTableHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Bundle data = msg.getData();
						openTablePD.dismiss();
						// On failure no bundle was set, so this is read from an empty bundle and
						// only the else branch uses the message.
						String returnData = data.getString("data");
						if (msg.what == 1) {
							if (returnData.equals("0")) {
								UiHelper.ToastMessage(getActivity(), "服务器异常，开台失败！");
							} else {
								// Response format: peopleNum###tradeNo
								String[] m = returnData.split("###");
								appContext.setCurrentTab(tabList.get(tabPosition).getId());
								appContext.setTableName(tabList.get(tabPosition).getTabName());
								appContext.setPeopleNum(m[0] + "位");
								appContext.setTableStatus("1");
								appContext.setTradeNo(m[1] + "");

								Intent intent = new Intent();
								intent.setClass(getActivity(), MenuList.class);
								getActivity().startActivity(intent);
								getActivity().finish();
							}
						} else {
							UiHelper.ToastMessage(getActivity(), R.string.network_not_connected);
						}
					}
				};
				// Loads the tables for the class id this fragment was created with.
				loadTab(getShownIndex()).start();
			}
			return tablesGrid;
		}

		/**
		 * Builds the long-press menu; list order fixes the switch cases in the item listener.
		 */
		final List<String> getMenuItem(int status) {
			List<String> data = new ArrayList<String>();
			if (status == 0) {
				data.add("分割台");
				data.add("开台");
			} else {
				data.add("分割台");
			}
			return data;
		}

		/**
		 * Returns the thread unstarted; the caller shows openTablePD and starts it. what is 1 on a
		 * reply and -1 on an exception.
		 */
		final Thread openTableThread(final Map<String, String> postMap) {
			Thread thread = new Thread() {
				public void run() {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					msg.what = 1;
					try {
						String data = HttpUtil.postRequest(URLs.OPEN_TABLE, postMap);
						bundle.putString("data", data);
						msg.setData(bundle);
					} catch (Exception e) {
						msg.what = -1;
						e.printStackTrace();
					}
					openTableHandler.sendMessage(msg);
				}
			};
			return thread;
		}

		/**
		 * Sets tabList before signalling; arg1 is 1 on success and -1 on any exception, and
		 * AppException is also passed to AppException.http.
		 */
		private Thread loadTab(final int tabClsId) {
			Thread thread = new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						tabList = TableInfo.parse(HttpUtil.getRequest(URLs.tabInfo + "/id/" + tabClsId));
						msg.arg1 = 1;
					} catch (IOException e) {
						e.printStackTrace();
						msg.arg1 = -1;
					} catch (AppException e) {
						e.printStackTrace();
						AppException.http(e);
						msg.arg1 = -1;
					} catch (Exception e) {
						e.printStackTrace();
						msg.arg1 = -1;
					}
					tabHandler.sendMessage(msg);
				}
			};
			return thread;
		}

	}

	/**
	 * Left-hand list of table classes; it drives which DetailsFragment sits in the details frame.
	 */
	static public class TablesFragment extends Fragment {
		boolean mDualPane;
		/**
		 * Restored from and saved to the "curChoice" key so the selection survives recreation.
		 */
		int mCurCheckPosition = 0;

		Handler tabClsHandler;
		List<TableClass> tabCls;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.table_fragment, container, false);
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		/**
		 * Runs after the activity's layout exists, since the list and details frame are looked up
		 * through getActivity.
		 */
		@Override
		public void onActivityCreated(final Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			final Dialog pdDialog = UiHelper.createLoadingDialog(getActivity(), "加载餐台区域~");
			final ListView tabClsListView = (ListView) getActivity().findViewById(R.id.tab_cls_listview);
			final View detailsFrame = getActivity().findViewById(R.id.details);
			pdDialog.show();
			// Created before the handler but started only after tabClsHandler is assigned, which
			// run depends on.
			Thread tabClsThread = new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						tabCls = TableClass.parse(HttpUtil.getRequest(URLs.TABCLS));
						msg.arg1 = 1;
					} catch (IOException e) {
						e.printStackTrace();
						msg.arg1 = 2;
					} catch (AppException e) {
						AppException.http(e);
						msg.arg1 = 2;
					} catch (Exception e) {
						e.printStackTrace();
						msg.arg1 = 2;
					}
					tabClsHandler.sendMessage(msg);
				}
			};
			tabClsHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					pdDialog.dismiss();
					// Guards against an empty result and a fragment already detached when the
					// reply arrives.
					if (msg.arg1 == 1 && tabCls != null && !tabCls.isEmpty() && getActivity() != null) {
						ListViewTableClass adapter = new ListViewTableClass(getActivity(), 0, tabCls);
						tabClsListView.setAdapter(adapter);
						tabClsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						// Dual pane only when the activity layout has a visible details frame.
						mDualPane = (detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE ? true
								: false);
						if (savedInstanceState != null) {
							mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
						}
						// In single-pane mode no details are shown automatically.
						if (mDualPane) {
							showDetails(tabClsListView, mCurCheckPosition);
						}
					} else if (msg.arg1 == 2) {
						UiHelper.ToastMessage(getActivity(), R.string.network_not_connected);
					}
				}
			};
			tabClsThread.start();
			tabClsListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
					showDetails(tabClsListView, position);
				}
			});
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("curChoice", mCurCheckPosition);
		}

		/**
		 * Records the position here and in the adapter's static curPos, then in dual-pane mode
		 * checks the row and redraws the list. The details fragment is replaced only when the
		 * shown class id differs: if position 2 has id 15 and the frame already shows 15, nothing
		 * reloads. In single-pane mode only the position is recorded.
		 */
		public void showDetails(ListView lv, int index) {
			mCurCheckPosition = index;
			ListViewTableClass.curPos = index;
			if (mDualPane) {
				lv.setItemChecked(index, true);
				((ListViewTableClass) lv.getAdapter()).notifyDataSetChanged();
				DetailsFragment details = (DetailsFragment) getFragmentManager().findFragmentById(R.id.details);
				if (details == null || details.getShownIndex() != tabCls.get(index).getId()) {
					details = DetailsFragment.newInstance(tabCls.get(index).getId());
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.details, details);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					// Allows state loss because this can run from a Handler after the load
					// finishes, possibly after the activity saved its state.
					ft.commitAllowingStateLoss();
				}
			}
		}

	}

}
