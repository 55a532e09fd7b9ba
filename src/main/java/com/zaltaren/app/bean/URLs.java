/*
 * Holds the fixed request addresses the app uses. Most server endpoints are built by appending a
 * controller/action path to HOST. HOST is BASE plus "index.php/", and BASE is AppStart.domain plus
 * "Pay/", so these endpoints all follow the configured domain. All fields are static final and
 * computed once when the class loads. AppStart.domain must therefore hold its value before URLs is
 * first touched, and a later change to it does not reach the values already built. A few addresses
 * are absolute and do not depend on the domain at all.
 */
package com.zaltaren.app.bean;

import com.zaltaren.app.AppStart;

public class URLs 
{
	/**
	 * The three update, log and company addresses below are absolute, so they stay the same
	 * whatever AppStart.domain holds.
	 */
	public static final String UPDATE_APP = "http://www.vendor.example/Company/Update/pad_version.xml";
	public static final String POST_EXCEPTION = "http://logs.example/Admin/index.php/Utils/uploadLog";
	public static final String CHECK_COMPANY = "http://www.vendor.example/Company/";
	
	/**
	 * AppStart.domain is joined with no separator, so it must end in its own slash. For a domain
	 * "D/", LOGIN becomes "D/Pay/index.php/Login/padLogin".
	 */
	public static final String BASE = AppStart.domain + "Pay/";
	public static final String HOST = BASE + "index.php/";	
	/**
	 * The image folder is built from the domain directly rather than from BASE, so it sits under
	 * "Admin/" beside "Pay/", not inside it.
	 */
	public static final String FOOD_IMG_DIR = AppStart.domain + "Admin/Public/Uploads/";
	
	public static final String LOGIN = HOST + "Login/padLogin";
	public static final String CHECK_DERIVER = HOST + "Login/checkPAD";
	public static final String DUTY_LIST = HOST + "Config/getDutyList";
	public static final String TABCLS = HOST + "TabCls/getTabCls";
	public static final String SPLIT_TABLE = HOST + "TabCls/splitTable";
	public static final String SPLIT_TABLE_HANDLER = HOST + "TabCls/splitTableHandler";
	public static final String TMP_PAY = HOST + "TabCls/waitPay";
	public static final String CANCEL_TMP_PAY = HOST + "TabCls/cancelWaitPay";
	public static final String PRINT_SUM_ORDER = HOST + "MenuList/printSumOrders";
	
	public static final String tabInfo = HOST + "TabCls/getTableInfo";
	public static final String FOOD_CLASS = HOST + "MenuList/getMenuClass";
	public static final String FOOD_CHILD_CLASS = HOST + "MenuList/getMenuChildClass";
	public static final String FOOD_INFO = HOST + "MenuList/getMenuList";
	/**
	 * The value ends in "con/", so a search term appended directly becomes the next path segment;
	 * SEARCH_FOOD_VOICE below is built the same way.
	 */
	public static final String SEARCH_FOOD = HOST + "MenuList/searchFood/con/";
	public static final String SEARCH_FOOD_VOICE = HOST + "MenuList/searchFoodByVoice/con/";
	public static final String FOOD_BASE_DATA = HOST + "MenuList/getFoodBaseData";
	public static final String FOOD_UNIT_PRICE = HOST + "MenuList/getFoodPriceUnit";
	public static final String FOOD_METHOD = HOST + "MenuList/getFoodMethod";
	public static final String FOOD_ORDER = HOST + "MenuList/orderFood";
	public static final String MY_ORDER = HOST + "MenuList/myOrderList";
	public static final String ORDER_SUM = HOST + "MenuList/myOrderSum";
	public static final String DEL_FOOD = HOST + "MenuList/delOrderItem";
	public static final String DEL_REASON = HOST + "MenuList/getDelFoodReason";
	public static final String DEL_FOOD_HAD_ORDER = HOST + "MenuList/delOrderItemHadSend";
	/**
	 * This address and the one after it are absolute, so they do not follow AppStart.domain as the
	 * HOST-based ones do.
	 */
	public static final String COMFIRM_FOOD = "https://m.partner.example/API/Chefqq/apiSendCheckFood";
	/**
	 * Ends in "id/", so an item id appended to it forms the last path segment.
	 */
	public static final String DELECT_CHECK_FOOD_ITEM = "https://m.partner.example/API/Chefqq/apiDeleteUnCheckFood/id/";
	
	public static final String OPEN_TABLE = HOST + "TabCls/openTable";
	public static final String QUICK_OPEN_TABLE = HOST + "TabCls/quickOpenTable";
	public static final String MODI_PEOPLE_NUM = HOST + "TabCls/modiPeopleNum";
	public static final String CHANGE_TABLE = HOST + "TabCls/changeTable";
	
	public static final String MY_FOOD_ITEM = HOST + "MenuList/myFoodItem";
	public static final String UPDATE_MY_FOOD_ITEM = HOST + "MenuList/updateMyFoodItem";	
	public static final String SEND_REQUIRE = HOST + "MenuList/getSendRequire";
	public static final String SINGLE_REQUIRE = HOST + "MenuList/getSingleRequire";
	public static final String SET_SINGLE_REQUIRE = HOST + "MenuList/setSingleFoodRequire";
	public static final String UPDATE_ORDER = HOST + "MenuList/updateOrder";
	
	public static final String SEND_ORDER = HOST + "MenuList/sendOrder";
	public static final String SEND_SINFLE_FOOD = HOST + "MenuList/sendSingleFood";
	
	public static final String FLOOR_PRINTERS = HOST + "MenuList/getFloorPrinter";
	public static final String PRINT_OPEN_CARD = HOST + "MenuList/printOpenCard";
	public static final String HAND_WRITE_FOOD = HOST + "MenuList/handWriteFood";
	public static final String SECOND_CLASS = HOST + "MenuList/getSecondCls";
	public static final String SECOND_CLASS_Food = HOST + "MenuList/getFoodBySecondCls";
	public static final String ADD_ITEM = HOST + "MenuList/addItem";
	public static final String Hand_PRINTER = HOST + "MenuList/getHandPrinter";
	
	public static final String PAD_LIST = HOST + "ErcInfo/getPads";
	/**
	 * Ends in "tableId/" and expects the table id appended right after the slash.
	 */
	public static final String PAD_ORDER_LIST = HOST + "Where7Api/getUncheckFood/tableId/";
	public static final String CONFIRM_ERC_ORDER = HOST + "ErcInfo/confirmOrder";
	
	
	public static final String GET_METHOD_CLASS = HOST + "PadFoodUtils/getMethodClass";
	public static final String GET_METHOD_ITEMS = HOST + "PadFoodUtils/getFoodMethodItems";
	public static final String FOOD_ITEM_DATA = HOST + "PadFoodUtils/getFoodItemAllInfo";
	
	public static final String FOOD_INFO_ALL = HOST + "PadFoodUtils/getMenuList";
	/**
	 * Ends in "query/", so the search text is appended as a path segment, as with SEARCH_FOOD.
	 */
	public static final String SEARCH_FOOD_ALL = HOST + "PadFoodUtils/getMenuListBySearch/query/";
	
	public static final String HAND_WRITE_FOOD_ALL = HOST + "PadFoodUtils/handWriteFood";
	
	/**
	 * This constant and SCAN_ONLINE_PAY_DETAIL end in a parameter name and a slash, so each needs
	 * its id appended to form a full request.
	 */
	public static final String SCAN_MERGE_INFO = HOST + "PadFoodUtils/scanMergeInfo/food_info_id/";
	public static final String SCAN_ONLINE_PAY_DETAIL = HOST + "PadFoodUtils/scanOnlinePayDetail/tid/";
	
	public static final String GET_MERGE_DATA = HOST + "PadFoodUtils/advanceHandWriteData";
	public static final String MODI_MERGE_DATA = HOST + "PadFoodUtils/handWriteFoodModi";
	
	/**
	 * Ends in "tid/" and expects the table id appended; ADD_TABLES has no trailing parameter and
	 * takes its data some other way.
	 */
	public static final String GET_OTHER_TABLES = HOST + "PadFoodUtils/listOtherTables/tid/";
	public static final String REMOVE_CHECKED_TABLE = HOST + "PadFoodUtils/handlerTabs";
	
	public static final String GET_TABLE_CLASS_FOR_ADD = HOST + "PadFoodUtils/getTableCls";
	/**
	 * Ends in "aid/", so the area id is appended to it to list that area's tables.
	 */
	public static final String GET_TABLE_LIST_FOR_ADD = HOST + "PadFoodUtils/getTablesByArea/aid/";
	public static final String ADD_TABLES = HOST + "PadFoodUtils/addTables";
	
	public static final String MODI_PRICE = HOST + "PadFoodUtils/modiPrice";
	
	public static final String MODI_SEATS = HOST + "PadFoodUtils/modiSeats";
	
	public static final String SET_SELLOUT = HOST + "PadFoodUtils/switchFoodSell";
	
	public static final String GET_DISCOUNT_REASON = HOST + "PadFoodUtils/getDiscountReason";
	public static final String DISCOUNT_FOOD= HOST + "PadFoodUtils/discount";
	
	public static final String GET_USER_INFO = HOST + "PadFoodUtils/getUserInfo";
	public static final String DISCOUNT_BY_USERCARD = HOST + "PadFoodUtils/discountByUserCar";
	
	public static final String GET_FOOD_MARKUP = HOST + "PadFoodUtils/getFoodMarkup";
	public static final String GET_MARKUP_CLASS = HOST + "PadFoodUtils/getFoodMarkupClass";
	public static final String SCAN_ORDER_INFO = HOST + "PadFoodUtils/getOrderDetail";
	public static final String GET_MIX_PRO = HOST + "PadFoodUtils/getMixProject";
	public static final String GET_USER_DISCOUNT= HOST + "PadFoodUtils/getDiscount";
	
	public static final String GET_TABLE_TOTAL_FEE = HOST + "PadFoodUtils/getTableTotalFee";
	
	public static final String PRINT_WX_QR_CODE = HOST + "WXPay/padWXPay";
	public static final String PRINT_ALI_QR_CODE = HOST + "Alipay/padAliPay";
	public static final String PRINT_WX_ORDER_QR = HOST + "Where7Api/printOrderQR";
	public static final String CHECK_CHANGE_IP_PWD = HOST + "PadFoodUtils/setIPOnPc";
	
	public static final String POST_CARD = HOST + "PadFoodUtils/postCard";
	
	/**
	 * Like the other constants ending in a slash, this takes its value ("tid/" here, "code/" for
	 * the next one) appended to the path.
	 */
	public static final String WHERE7_VOUCHER_QR = HOST + "PadFoodUtils/createQRonPad/tid/";
	public static final String WHERE7_GET_BOOK_FOOD = HOST + "PadFoodUtils/getBookFoodDetail/code/";
	public static final String WHERE7_GET_BOOK_FOOD_LIST = HOST + "PadFoodUtils/getBookFoodList";
}
