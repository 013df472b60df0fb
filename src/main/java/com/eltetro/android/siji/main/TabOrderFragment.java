/*
 * Builds the order tab, which has two parts. One panel shows the order the driver is serving now,
 * taken from SessionShip or fetched from the server when the session holds none. A list, backed by
 * OrderListViewAdapter, shows dispatched orders. Tapping a row's submit asks DriverOrderLogic to
 * take that order; on success the returned order becomes the session's current order, and
 * setOrderInfo fills the panel. Outside code reaches the live tab through getInstance() to push
 * new orders, remove cancelled ones or reset the panel. The ready button either opens settlement
 * or starts the drive and texts the customer. Every view field is bound in setReferenceViews,
 * which onCreateView runs before initOrdering and initOrder.
 */
package com.eltetro.android.siji.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetro.android.siji.CallService;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.constants.IntentExtra;
import com.eltetro.android.siji.jpush.JPushBroadcastReceiver;
import com.eltetro.android.siji.model.OrderListModel;
import com.eltetro.android.siji.model.OrderModel;
import com.eltetro.android.siji.order.CreateOrder2Activity;
import com.eltetro.android.siji.order.OrderActuaryActivity;
import com.eltetro.android.siji.order.OrderingActivity;
import com.eltetro.android.siji.sqlite.SQLiteDrivingDistanceHelper;
import com.eltetro.android.siji.sqlite.SQLiteDrivingTimeHelper;

import java.util.ArrayList;

/**
 * 订单
 * 
 */
public class TabOrderFragment extends Fragment {
	
	/**
	 * Static flag and instance let outside code check whether this tab is alive and reach it; both
	 * are set in onCreateView and cleared in onDestroy of the fragment that set them, so getInstance()
	 * returns null before creation and after destruction, and a replaced tab leaves its successor's.
	 */
	public static boolean isOpenning = false;
	
	/**
	 * Reassigned by each request this tab starts; every callback dismisses whatever dialog the
	 * field holds when it runs.
	 */
	private ProgressDialog progressDialog = null;
	
	private static TabOrderFragment instance = null;
	
	private Button submitButton = null;
	/**
	 * Alternates with orderingView: it is shown when there is no current order, and orderingView
	 * when there is one.
	 */
	private View nodataView = null;
	/**
	 * Placeholder for an empty dispatch list. It is hidden once a row is added and shown again by
	 * noDataListener.
	 */
	private View nodataviewContent = null;
	
	private View orderingView = null;
	private TextView ordernumTextView = null;
	private TextView ordertimeTextView = null;
	private TextView orderaddressTextView = null;
	private TextView ordercustomertypeTextView = null;
	private TextView ordercustomernameTextView = null;
	private TextView orderphonenumTextView = null;
	private TextView ordermarkTextView = null;
	private TextView orderendaddressTextView = null;
	private TextView ordercartypeTextView = null;
	private TextView ordercarnumberTextView = null;
	private View callphonenumView = null;
	private View sorderSplit = null;
	/**
	 * sorderSplit and sorderView are shown only when the fetched order carries a batch order
	 * number.
	 */
	private View sorderView = null;
	
	private Button readyOrderButton = null;
	
	/**
	 * Starts empty. initOrder fills it from the session list, and addNewOrder adds pushed orders.
	 */
	private OrderListViewAdapter adapter = null;	
	private ListView listview = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_tab_order, null);
		
		setReferenceViews(view);
		
		// Published only after setReferenceViews, so outside calls through getInstance() find the
		// view fields bound.
		isOpenning = true;
		instance = this;
		
		// 是否正在接单
		initOrdering();

		// 派单列表
		initOrder();

		return view;
	}
	
	private void setReferenceViews(View view){
		submitButton = (Button) view.findViewById(R.id.submit);		
		nodataView = view.findViewById(R.id.nodataview);
		nodataviewContent = view.findViewById(R.id.nodataview_content);
		
		orderingView = view.findViewById(R.id.orderingview);
		ordernumTextView = (TextView) view.findViewById(R.id.ordernuminfo);
		ordertimeTextView = (TextView) view.findViewById(R.id.ordertimeinfo);
		orderaddressTextView = (TextView) view.findViewById(R.id.orderaddress);
		ordercustomertypeTextView = (TextView) view.findViewById(R.id.ordercustomertype);
		ordercustomernameTextView = (TextView) view.findViewById(R.id.ordercustomername);
		orderphonenumTextView = (TextView) view.findViewById(R.id.orderphonenum);
		ordermarkTextView = (TextView) view.findViewById(R.id.ordermark);
		orderendaddressTextView = (TextView) view.findViewById(R.id.orderendaddress);
		ordercartypeTextView = (TextView) view.findViewById(R.id.ordercartype);
		ordercarnumberTextView = (TextView) view.findViewById(R.id.ordercarnumber);
		callphonenumView = view.findViewById(R.id.orderphonenum_view);	
		readyOrderButton = (Button) view.findViewById(R.id.readyorder);
		sorderSplit = view.findViewById(R.id.sorder_driver_split);
		sorderView = view.findViewById(R.id.sorder_driver_view);
		
		listview = (ListView) view.findViewById(R.id.order_list);
		adapter = new OrderListViewAdapter(getActivity(), new ArrayList<OrderListModel>());
		adapter.setSubmitOnClickListener(submitOnClickListener);
		adapter.setNoDataListener(noDataListener);
		listview.setAdapter(adapter);
		
		submitButton.setOnClickListener(submitClickListener);
		callphonenumView.setOnClickListener(callphonenumClickListener);
		readyOrderButton.setOnClickListener(readyOrderClickListener);
		sorderView.setOnClickListener(sorderClickListener);
	}
	
	/**
	 * With an ordering session but no cached order model, the panel is shown at once and filled
	 * later by getOrderListener once the fetch answers.
	 */
	public void initOrdering(){
		// 是否正在接单
		if (SessionShip.isOrdering()) {			
			nodataView.setVisibility(View.GONE);
			orderingView.setVisibility(View.VISIBLE);
			
			if (null != SessionShip.getOrderModel()) {
				setOrderInfo();	
			} else {
				progressDialog = ProgressDialog.show(getActivity(), null, "正在获取信息...");
				DriverOrderLogic.GetOrder.request(getOrderListener);
			}
			
		} else {
			nodataView.setVisibility(View.VISIBLE);
			orderingView.setVisibility(View.GONE);
		}
	}
	
	private void initOrder(){
		// With an empty session list nothing is added, and the placeholder keeps its layout
		// visibility.
		if(1 <= SessionShip.getSendedOrderList().size()){
			nodataviewContent.setVisibility(View.GONE);
			
			// addItem puts each row first, so the oldest goes in first to keep the session's order
			for(int i = SessionShip.getSendedOrderList().size() - 1; i >= 0; i--){
				adapter.addItem(SessionShip.getSendedOrderList().get(i));
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Precondition: SessionShip.getOrderModel() is non-null, and the driver's isOrdering value is
	 * an integer string, or Integer.valueOf throws.
	 */
	private void setOrderInfo() {
		// 订单信息
		OrderModel orderModel = SessionShip.getOrderModel();
		ordernumTextView.setText(orderModel.getOrderNum());// 订单编号

		ordertimeTextView.setText(orderModel.getCreateDate());// 时间

		orderaddressTextView.setText(orderModel.getStartAddrs());// 地址

		ordercustomertypeTextView.setText(orderModel.getClientType());// 客户标签

		ordercustomernameTextView.setText(orderModel.getName());// 客户姓名

		orderphonenumTextView.setText(orderModel.getClientTel());// 客户电话
		// Paint.setFlags replaces all flags with the underline flag alone, so anti-aliasing is
		// switched back on in the next step.
		orderphonenumTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		orderphonenumTextView.getPaint().setAntiAlias(true);

		ordermarkTextView.setText(orderModel.getRemark());// 订单备注

		orderendaddressTextView.setText(orderModel.getEndAddrs());// 终点地址

		// "3" labels the button 继续代驾 and "4" labels it 结算; other values keep the current text.
		// That text later picks the branch in readyOrderClickListener.
		switch (Integer.valueOf(SessionShip.getDriverInfoModel().getIsOrdering())) {
			case 3:
				readyOrderButton.setText("继续代驾");
				break;
			case 4:
				readyOrderButton.setText("结算");
				break;
			default:
				break;
		}

		// 车辆信息
		String carInfo = orderModel.getCarName();

		// The car name is expected as "type,plate". For example, "a,b" fills type a and number b,
		// while "a" or "a,b,c" splits into a different count and leaves both fields unchanged.
		if (null != carInfo && !carInfo.isEmpty()) {
			String[] carInfos = carInfo.split(",");
			if (2 == carInfos.length) {
				ordercartypeTextView.setText(carInfos[0]);// 车辆类型
				ordercarnumberTextView.setText(carInfos[1]);// 车牌号码
			}
		}
	}
	
	/**
	 * 
	 * 新订单
	 * 
	 * @param orderModel
	 */
	public void addNewOrder(OrderListModel orderModel){
		// 添加到列表
		nodataviewContent.setVisibility(View.GONE);
		// addItem places the row first, so the newest pushed order appears at the top.
		adapter.addItem(orderModel);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Hides the ordering panel when the cancelled number is the one shown there. It then finds the
	 * first session-list entry with that number and removes the adapter row at the same index,
	 * since initOrder builds the adapter in the session list's order. Any exception during the
	 * search or removal is caught and ignored.
	 */
	public void cancelOrder(String orderNum){
		
		int adapterCount = SessionShip.getSendedOrderList().size();
		int index = -1;
		
		// 取消订单
		if (orderingView.getVisibility() == View.VISIBLE) {
			// 是否正在接单
			if (ordernumTextView.getText().toString().equals(orderNum)) {
				nodataView.setVisibility(View.VISIBLE);
				orderingView.setVisibility(View.GONE);
				
				Toast.makeText(getActivity(), "订单 " + orderNum + " 已由平台取消", Toast.LENGTH_LONG).show();
			}
		}
		
		try {
			for (int i = 0; i < adapterCount; ++i) {
				if (SessionShip.getSendedOrderList().get(i).getOrderNum().equals(orderNum)) {
					index = i;
					break;
				}
			}
			
			// index stays -1 when no entry matches, and then no row is removed.
			if (0 <= index) {
				adapter.removeItem(index);
			}
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Returns null when no tab is alive, so callers must check before using the result.
	 */
	public static TabOrderFragment getInstance(){
		return instance;
	}
	
	private OrderListViewAdapter.SubmitOnClickListener submitOnClickListener = new OrderListViewAdapter.SubmitOnClickListener() {

		@Override
		public void OnClick(OrderListModel model, int position) {

			// 重置代驾时间
			SessionShip.setDriveSeconds("0");			
			SessionShip.setWaitSeconds("0");
			SessionShip.setOrderDistance("0");
			SessionShip.setOrderPrice("");
			SQLiteDrivingTimeHelper.openDB();
			SQLiteDrivingTimeHelper.initOrderingDriveTable();
			SQLiteDrivingTimeHelper.initOrderingWaitTable();
			SQLiteDrivingTimeHelper.closeDB();
			SQLiteDrivingDistanceHelper.initSQLiteHelper();

			progressDialog = ProgressDialog.show(getActivity(), null, "正在发送请求...");
			
			// The clicked order is captured and its row looked up again when the reply arrives,
			// since rows may shift or go meanwhile.
			ReceiveOrderListener receiveOrderListener = new ReceiveOrderListener(model);
			DriverOrderLogic.ReceiveOrder.request(model.getOrderNum(), receiveOrderListener);
		}
		
	};
	
	private class ReceiveOrderListener implements DriverOrderLogic.ReceiveOrder.Listener{

		private OrderListModel model = null;
		public ReceiveOrderListener(OrderListModel model){
			this.model = model;
		}
		
		@Override
		public void onSuccess(OrderModel orderModel) {
			progressDialog.dismiss();
			
			// 返回结果
			int position = (int) adapter.getItemId(model);
			if (0 <= position) {
				adapter.removeItem(position);
			}
			// The push alert sound is stopped in every outcome: success, SSO failure and failure.
			JPushBroadcastReceiver.stopSound();
			// A status starting with "-", such as "-1", means the order went to another driver.
			if (orderModel.getStatus().startsWith("-")) {	
				Toast.makeText(getActivity(), "手慢啦没抢到，继续努力", Toast.LENGTH_SHORT).show();
			} else {
				nodataView.setVisibility(View.GONE);
				orderingView.setVisibility(View.VISIBLE);
				
				SessionShip.setOrderModel(orderModel);
				setOrderInfo();

				// 抢单成功语音提示
				MediaPlayer mediaPlayer = MediaPlayer.create(UILApplication.getMainActivity(), R.raw.chenggong);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.start();
			}
		}
		@Override
		public void onSSOFailure() {
			progressDialog.dismiss();
			
			JPushBroadcastReceiver.stopSound();
			
			Toast.makeText(getActivity(), getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onFailure() {
			progressDialog.dismiss();
			
			JPushBroadcastReceiver.stopSound();
			
			Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	private OrderListViewAdapter.NoDataListener noDataListener = new OrderListViewAdapter.NoDataListener() {

		@Override
		public void NoData() {
			nodataviewContent.setVisibility(View.VISIBLE);
		}
	};
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CreateOrder2Activity.class);
			// The result comes back through onActivityResult under REQUESTCODE_CREATEORDER.
			startActivityForResult(intent, IntentExtra.REQUESTCODE_CREATEORDER);
		}
	};	
	
	private View.OnClickListener callphonenumClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dials the customer number shown in the panel.
			CallService.Call(getActivity(), orderphonenumTextView.getText().toString());
		}
	};
	
	private View.OnClickListener readyOrderClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			progressDialog = ProgressDialog.show(getActivity(), null, "准备代驾...");

			// 准备代驾
			if (readyOrderButton.getText().toString().equals("结算")) {
				Intent intent = new Intent(getActivity(), OrderActuaryActivity.class);
				startActivity(intent);
				
				progressDialog.dismiss();
			} else {	
				// The ready request is sent with empty callbacks, and OrderingActivity opens right
				// away without waiting for its outcome.
				DriverOrderLogic.ReadyOrder.request(ordernumTextView.getText().toString(),
						new DriverOrderLogic.ReadyOrder.Listener() {
						@Override
						public void onSuccess() {
						}						
						@Override
						public void onSSOFailure() {
						}						
						@Override
						public void onFailure() {
						}
				});
				
				// 代驾中界面
				Intent intent = new Intent(getActivity(), OrderingActivity.class);
				startActivity(intent);
				
				readyOrderButton.setBackgroundResource(R.drawable.bg_grass_button);			
				
				// 准备代驾后发送短信提示乘客
				// 获取模板
				DriverLogic.GetSMSContent.request("R", new DriverLogic.GetSMSContent.Listener() {					
					@Override
					public void onSuccess(String content) {
						// 发送短信
						content = content.replace("${drivername}", SessionShip.getDriverInfoModel().getName());
						content = content.replace("${drivertel}", SessionShip.getDriverInfoModel().getTel());
						
						SmsManager sms = SmsManager.getDefault();						
						sms.sendTextMessage("+86" + orderphonenumTextView.getText().toString(), null, content, null, null);
					}
				});
				
				// The dialog closes in the same click, right after the requests are sent.
				progressDialog.dismiss();
			}
		}
	};
	
	public View.OnClickListener sorderClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SOrderDriverInfosActivity.class);
			startActivity(intent);
		}
	};
	
	private DriverOrderLogic.GetOrder.Listener getOrderListener = new DriverOrderLogic.GetOrder.Listener() {
		@Override
		public void onFailure() {
			progressDialog.dismiss();
			
			Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSSOFailure() {
			progressDialog.dismiss();
			
			Toast.makeText(getActivity(), getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(OrderModel orderModel) {
			progressDialog.dismiss();
			
			// A null order model leaves both the session and the panel unchanged.
			if (null != orderModel) {
				SessionShip.setOrderModel(orderModel);
				
				// A non-empty batch number shows the row that opens SOrderDriverInfosActivity.
				if (null != orderModel.getBatchOrderNum() && 1 <= orderModel.getBatchOrderNum().length()) {
					sorderSplit.setVisibility(View.VISIBLE);
					sorderView.setVisibility(View.VISIBLE);
				} else {
					sorderSplit.setVisibility(View.GONE);
					sorderView.setVisibility(View.GONE);
				}
				
				setOrderInfo();
			}
		}
	};
	
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        if (Activity.RESULT_OK == resultCode) {  
            switch (requestCode) {
            	// The request code matches the create-order screen started by the submit button;
            	// setOrderInfo then reads the session order model, which must already be set or it
            	// throws.
            	case IntentExtra.REQUESTCODE_CREATEORDER:// 发送订单
            		// 是否正在接单
            		nodataView.setVisibility(View.GONE);
                    orderingView.setVisibility(View.VISIBLE);
                    
                    setOrderInfo();
                    break;
            }
        }
    }
    
    /**
     * 
     * 重置接单选项卡界面的状态
     * 
     */
    public void resetOrderTab() {
    	// Switches only the visible panel; the session's order state is left untouched.
    	nodataView.setVisibility(View.VISIBLE);
		orderingView.setVisibility(View.GONE);
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        if (instance != this) return;
        isOpenning = false;
        instance = null;
    }
	
	/**
	 * Only calls the superclass.
	 */
	@Override  
    public void onResume() {
        super.onResume();
    }
	
	/**
	 * Only calls the superclass.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	}
}
