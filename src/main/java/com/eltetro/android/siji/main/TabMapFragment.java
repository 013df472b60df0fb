/*
 * Shows a map tab that locates the device, labels its position with a reverse-geocoded place name,
 * and lists nearby returning drivers both as map markers and in a pull-to-refresh list. Baidu
 * location callbacks drive the flow: a first fix, or the first fix after the refresh button
 * re-arms it, places the own marker, starts a reverse geocode and requests drivers. The geocode
 * result relabels the marker and, when the session holds an order, starts transit, driving and
 * walking route searches toward the order's start address. Driver results refill one list shared
 * with the adapter and rebuild the marker-to-model map used for tap-to-call. The map view's
 * resume, pause and destroy calls are forwarded from the fragment's own lifecycle methods.
 */
package com.eltetro.android.siji.main;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltetro.android.siji.CallService;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.business.DriverGPSLogic;
import com.eltetro.android.siji.location.ExLocationClient;
import com.eltetro.android.siji.model.DriverReturnModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also serves as the route-search listener, so route results from mSearch come back to the three
 * onGet...RouteResult methods at the end of the class.
 */
public class TabMapFragment extends Fragment implements OnGetRoutePlanResultListener {

    /**
     * Starts true, matching a layout in which the map area shows and the list is hidden; only
     * changeView flips it.
     */
    private boolean mapVisable = true;

    //region [GPS部分]
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    private ImageView refreshImageView = null;
    private ImageView serviceImageView = null;
    private LocationClient mLocClient = null;
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Gates the one-time work in onReceiveLocation; it is cleared on the first fix and set again
     * by the refresh button, so the next periodic fix redoes that work.
     */
    private boolean isFirstLoc = true;
    private Handler timerHandler = new Handler();                 // 定时刷新，使用handler
    /**
     * Frames of the refresh-button animation, shown in turn by timerRunnable while a refresh waits
     * for a fix.
     */
    private int[] refreshResList = new int[]{R.drawable.refresh1, R.drawable.refresh2, R.drawable.refresh3};
    private int refreshResIndex = 0;
    private View mapareaView = null;
    /**
     * Created at field initialisation, so it exists before onCreateView registers its listener,
     * and it is destroyed in onDestroy.
     */
    private GeoCoder mGeoCoder = GeoCoder.newInstance();            // 搜索请求异步返回数据。
    /**
     * Holds the last place name put on the own marker, and is used as the start place of the route
     * search.
     */
    private String curGeoCoderPoi = "";
    /**
     * Recreated on each relabel; its position is the point sent with every driver request, so it
     * must exist before a pull refresh can search.
     */
    private Marker myMarker = null;                                 // 当前地址的marker
    /**
     * Lets a tapped marker be mapped back to its driver; it is emptied and refilled whenever a
     * driver result arrives.
     */
    private HashMap<Marker, DriverReturnModel> markerModelMap = new HashMap<Marker, DriverReturnModel>();    // 返程司机的marker与详情model的对应关系
    //endregion


    //region [ListView界面部分]
    private PullToRefreshListView listview = null;
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced, which keeps notifyDataSetChanged effective.
     */
    private ArrayList<DriverReturnModel> driverReturnList = new ArrayList<DriverReturnModel>();
    private DriverListViewAdapter adapter = null;
    //endregion

    //region [地图规划路线部分]
    int nodeIndex = -1;
    /**
     * The route currently on the map; whichever route result is handled last replaces it.
     */
    OverlayManager routeOverlay = null;
    RoutePlanSearch mSearch = null; // 搜索模块
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not applied from a
        // container.
        View view = inflater.inflate(R.layout.fragment_tab_map, null);
        // Runs before setBaiduMapView because starting the location client there can lead to
        // callbacks that use refreshImageView and listview.
        setReferenceViews(view);
        setBaiduMapView(view);

        return view;
    }

    private void setReferenceViews(View view) {
        refreshImageView = (ImageView) view.findViewById(R.id.refresh);
        serviceImageView = (ImageView) view.findViewById(R.id.service);
        listview = (PullToRefreshListView) view.findViewById(R.id.listview);
        mapareaView = view.findViewById(R.id.map_area);

        refreshImageView.setOnClickListener(refreshOnClickListener);
        serviceImageView.setOnClickListener(serviceOnClickListener);
        listview.setOnRefreshListener(refreshListener);
        listview.setOnItemClickListener(listviewItemClickListener);
    }

    //region [GPS部分]

    private void setBaiduMapView(View view) {

        // 获取地图控件引用
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        // Built on the main activity rather than on this fragment.
        mLocClient = new LocationClient(UILApplication.getMainActivity());

        mGeoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        mMapView.showZoomControls(false);

        mBaiduMap.setMyLocationEnabled(false);

        MapStatus mMapStatus;

        // Centers at zoom 15 on a location ExLocationClient already holds; without one, only the
        // zoom is set and the first fix later moves the map.
        if (ExLocationClient.latLng != null)
            mMapStatus = new MapStatus.Builder().target(ExLocationClient.latLng).zoom(15f).build();
        else
            mMapStatus = new MapStatus.Builder().zoom(15f).build();

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);


        mBaiduMap.setOnMarkerClickListener(markerClickListener);

        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms in bd09ll coordinates, the coordinate system the map points
        // here use, so onReceiveLocation keeps firing while the client runs.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    /**
     * Replaces the own-position marker with one whose icon is a view showing poi, centers the map
     * on ll and records poi; callers must store the returned marker, since the old one is removed
     * here.
     */
    @SuppressLint("InflateParams")
    public Marker setMyPositionMarker(Marker oldMarker, String poi, LatLng ll) {
        if (oldMarker != null)
            oldMarker.remove();

        View myPositionView = LayoutInflater.from(UILApplication.getMainActivity()).inflate(R.layout.view_baidumap_mymarker, null);
        TextView textView = (TextView) myPositionView.findViewById(R.id.text);
        textView.setText(poi);

        // Writes the shared markBitmapDescriptor field, which setMapPopView also overwrites;
        // onDestroy recycles only whichever descriptor was written last.
        markBitmapDescriptor = BitmapDescriptorFactory
                .fromView(myPositionView);

        OverlayOptions option = new MarkerOptions()
                .position(ll)
                .icon(markBitmapDescriptor)
                .zIndex(9).draggable(false);

        // zIndex 9 matches the driver markers.
        Marker newMarker = (Marker) mBaiduMap.addOverlay(option);

        LatLng mCenterPt = new LatLng(ll.latitude, ll.longitude);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(mCenterPt);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        curGeoCoderPoi = poi;

        return newMarker;
    }

    @SuppressLint("HandlerLeak")
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Also drops callbacks that arrive after onDestroy has nulled mMapView.
            if (location == null || mMapView == null)
                return;

            // The direction is a fixed 100 rather than a sensor heading.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // 第一次定位时，将地图位置移动到当前位置
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
                // Shows a placeholder label until the reverse geocode returns a place name.
                myMarker = setMyPositionMarker(myMarker, "正在定位...", ll);

                ReverseGeoCodeOption  geoCoderOption = new ReverseGeoCodeOption();
                geoCoderOption.location(ll);
                mGeoCoder.reverseGeoCode(geoCoderOption);

                // Drivers are looked up around the new marker's position, which equals ll here.
                DriverGPSLogic.GetDriverReturn.request(myMarker.getPosition().latitude, myMarker.getPosition().longitude, getDriverReturnListener);

                // Stops the refresh animation started by the refresh button, since the fix it
                // waited for has come.
                timerHandler.removeCallbacks(timerRunnable);

                // After 500 ms the button shows the target icon again; message code 13 is the only
                // case handled.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 13:
                                refreshImageView.setImageResource(R.drawable.target);
                                break;
                        }
                        super.handleMessage(msg);
                    }
                };

                Message msg = new Message();
                msg.what = 13;
                handler.sendMessageDelayed(msg, 500);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    //endregion

    //region [GeoCoder定位坐标地址]

    private OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {

        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // With no nearby POI the marker keeps its previous label, for example the placeholder
            // text.
            if (result.getPoiList() == null || result.getPoiList().size() < 1)
                return;

            curGeoCoderPoi = result.getPoiList().get(0).name;
            // Rebuilds the marker at the same point so its icon carries the place name; myMarker
            // is expected to exist here because the geocode is only requested after it is placed.
            myMarker = setMyPositionMarker(myMarker, curGeoCoderPoi, myMarker.getPosition());

            // The old route is cleared before a new search, so with no order in the session the
            // map is left without a route.
            if (routeOverlay != null)
            {
                routeOverlay.removeFromMap();
                routeOverlay = null;
            }
            // 画一根线
            if (SessionShip.getOrderModel() != null)
                setFromDriverToClientLine(curGeoCoderPoi, SessionShip.getOrderModel().getStartAddrs());

        }
    };
    //endregion

    //region [定时器 剪头刷新循环]
    private View.OnClickListener refreshOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Re-arms the first-fix path; the next periodic location callback re-centers, relabels
            // and re-requests drivers.
            isFirstLoc = true;
            // Removing before posting keeps repeated taps from running several animation loops at
            // once.
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 300);
        }
    };

    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Cycles through the three frames: index 0, 1, 2, then back to 0.
            refreshResIndex++;
            if (refreshResIndex > refreshResList.length - 1)
                refreshResIndex = 0;

            refreshImageView.setImageResource(refreshResList[refreshResIndex]);
            // Reschedules itself every 300 ms until a first-fix callback or onDestroy removes it.
            timerHandler.postDelayed(this, 300);
        }
    };
    //endregion

    private View.OnClickListener serviceOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            CallService.Call(UILApplication.getMainActivity());
        }
    };

    //region [获取返程司机的监听器，从结果刷新地图显示区域]
    private DriverGPSLogic.GetDriverReturn.Listener getDriverReturnListener = new DriverGPSLogic.GetDriverReturn.Listener() {
        @Override
        public void onSuccess(ArrayList<DriverReturnModel> models) {
            // The list is refilled even when models is null, which leaves it empty and makes the
            // map markers clear as well.
            if (driverReturnList != null)
                driverReturnList.clear();
            if (models != null)
                driverReturnList.addAll(models);

            final ListView actualListView = listview.getRefreshableView();
            // Runs on every success, so the list view is registered for context menus again each
            // time.
            registerForContextMenu(actualListView);
            // The first result creates the adapter on the shared list; later results only notify
            // it, since the list object is the same.
            if (adapter == null) {

                adapter = new DriverListViewAdapter(getActivity(), driverReturnList);
                try {
                    actualListView.setAdapter(adapter);
                } catch (Exception e) {
                }
            } else {
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }

            // Ends the pull-refresh spinner whether the result came from a pull or from a location
            // fix.
            try {
                listview.onRefreshComplete();
            } catch (Exception e) {
            }

            // Redraws the driver markers from the same result the list now holds.
            setMapPopView(models);

        }

        @Override
        public void onFailure() {

            // The catch guards the toast if the fragment has lost its activity by the time the
            // reply arrives.
            try {
                Toast.makeText(getActivity(), "获取返程司机失败，请稍后再试", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }

            try {
                listview.onRefreshComplete();
            } catch (Exception e) {
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The label holds the abbreviated date and time of this pull, shown the next time the
            // header appears.
            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            // Uses the own-position marker's point, so a pull refresh searches around the last
            // first-fix location; before the first fix there is none, and the refresh just ends.
            if (myMarker == null) {
                listview.onRefreshComplete();
                return;
            }
            DriverGPSLogic.GetDriverReturn.request(myMarker.getPosition().latitude, myMarker.getPosition().longitude, getDriverReturnListener);

        }
    };

    private AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            // Reads the model through the list, which takes its header row off the index.
            DriverReturnModel model = (DriverReturnModel) adapterView.getItemAtPosition(index);
            if (model != null) {
                // A null or empty phone number only shows a toast; otherwise the call prompt names
                // the driver and shows the number.
                if (model.getContactTel() == null || model.getContactTel().isEmpty()) {

                    Toast.makeText(getActivity(), "无效电话号码", Toast.LENGTH_SHORT).show();
                } else {
                    CallService.Call(getActivity(), "是否给 " + model.getName() + " 拨打电话\n电话号码：" + model.getContactTel(), model.getContactTel());

                }
            }
        }
    };
    //endregion

    BitmapDescriptor markBitmapDescriptor;

    /**
     * The own marker and route markers are not in markerModelMap, so only driver markers lead to a
     * call prompt.
     */
    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {

            // Relies on myMarker being set, which holds once the first fix has placed it.
            if (!myMarker.equals(marker) && markerModelMap.containsKey(marker)) {
                DriverReturnModel model = markerModelMap.get(marker);
                if (model != null) {
                    if (model.getContactTel() == null || model.getContactTel().isEmpty()) {

                        Toast.makeText(getActivity(), "无效电话号码", Toast.LENGTH_SHORT).show();
                    } else {
                        CallService.Call(getActivity(), "是否给 " + model.getName() + " 拨打电话\n电话号码：" + model.getContactTel(), model.getContactTel());

                    }
                }


            }
            // Returns false for every marker, whether or not a call prompt was shown.
            return false;
        }
    };

    /**
     * [ 从本地坐标到服务坐标 画一根线 ]
     *
     * @param startPoi 本地POI
     * @param endPoi   服务坐标
     */
    private void setFromDriverToClientLine(String startPoi, String endPoi) {
        // A missing or empty place name on either side skips the search, so nothing is drawn until
        // both are known.
        if (startPoi == null || startPoi.isEmpty() || endPoi == null || endPoi.isEmpty())
            return;

        // Both ends are resolved by place name within ExLocationClient.city, not by coordinates.
        PlanNode stNode = PlanNode.withCityNameAndPlaceName(ExLocationClient.city, startPoi);
        PlanNode enNode = PlanNode.withCityNameAndPlaceName(ExLocationClient.city, endPoi);
        // All three searches start together; each result handler removes the previous overlay, so
        // the route from whichever reply is handled last stays on the map.
        mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode).city(ExLocationClient.city).to(enNode));
        mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
        mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
    }

    /**
     * [结果刷新图标和气泡]
     *
     * @param models 参数
     */
    @SuppressLint("InflateParams")
    private void setMapPopView(ArrayList<DriverReturnModel> models) {

        // 清除缓存
        for (Marker markerClear : markerModelMap.keySet()) {
            // Each old driver marker is taken off the map before the map of markers is emptied, so
            // no stale marker stays tappable.
            markerClear.remove();
        }

        markerModelMap.clear();

        // An empty or null result leaves the map with no driver markers.
        if (models != null && 1 <= models.size()) {
            // 绘制marker

            for (DriverReturnModel model : models) {
                View popView = LayoutInflater.from(getActivity()).inflate(R.layout.view_baidumap_pop, null);
                TextView textView = (TextView) popView.findViewById(R.id.name);
                // The label reads the name followed by getBh in parentheses, for example "Li
                // (A12)".
                textView.setText(model.getName() + " (" + model.getBh() + ")");

                markBitmapDescriptor = BitmapDescriptorFactory
                        .fromView(popView);

                // The coordinates are converted with Double.valueOf before building the point.
                LatLng latLng = new LatLng(Double.valueOf(model.getLat()), Double.valueOf(model.getLon()));
                OverlayOptions option = new MarkerOptions()
                        .position(latLng)
                        .icon(markBitmapDescriptor)
                        .zIndex(9).draggable(false);

                Marker marker = (Marker) mBaiduMap.addOverlay(option);
                // Each new marker is keyed to its model so markerClickListener can find the number
                // to call.
                markerModelMap.put(marker, model);
            }
        }
    }

// 路线参考
    /**
     * 定制RouteOverly
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        /**
         * Overrides the start and end icons to return null instead of the overlay's own icons; the
         * walking and transit overlays below do the same.
         */
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return null;
        }
    }

    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return null;
        }
    }

    private class MyTransitRouteOverlay extends TransitRouteOverlay {

        public MyTransitRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return null;
        }
    }

    /**
     * Switches between map and list each call and sets the given icon to the other mode: from the
     * starting state one call shows the list and a map icon, and a second call restores the map
     * with a list icon.
     */
    public void changeView(ImageView maplistImageView) {
        mapVisable = !mapVisable;
        mapareaView.setVisibility(mapVisable ? View.VISIBLE : View.GONE);
        listview.setVisibility(!mapVisable ? View.VISIBLE : View.GONE);
        maplistImageView.setImageResource(mapVisable ? R.drawable.white_list : R.drawable.white_map);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        mLocClient.stop();
        // Stops the animation loop so it does not keep posting after the views are gone.
        timerHandler.removeCallbacks(timerRunnable);
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the view makes late location callbacks return early at their null check.
        mMapView = null;
        mSearch.destroy();
        // The catch also covers the case where no marker was ever built and the descriptor field
        // is still null.
        try
        {
            markBitmapDescriptor.recycle();
        }
        catch (Exception ex){

        }

        mGeoCoder.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view must get resume and pause in step with the fragment.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Any error, including a null result, shows a not-found toast and returns, so only an
        // error-free result reaches the drawing step.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            // The route drawn before is taken off. The driver marker listener stays the map's
            // marker-click listener; it skips route markers.
            if (this.routeOverlay != null)
                this.routeOverlay.removeFromMap();
            // The first returned route line is drawn and the map zooms to fit it.
            DrivingRouteOverlay routeOverlay = new MyDrivingRouteOverlay(mBaiduMap);
            this.routeOverlay = routeOverlay;
            // The driver marker listener is set again on the map each time a route is drawn.
            mBaiduMap.setOnMarkerClickListener(markerClickListener);
            routeOverlay.setData(result.getRouteLines().get(0));
            routeOverlay.addToMap();
            routeOverlay.zoomToSpan();
        }

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        // Same steps as the driving case, using the transit overlay and its first route line.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            if (this.routeOverlay != null)
                this.routeOverlay.removeFromMap();
            TransitRouteOverlay routeOverlay = new MyTransitRouteOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(markerClickListener);
            this.routeOverlay = routeOverlay;
            routeOverlay.setData(result.getRouteLines().get(0));
            routeOverlay.addToMap();
            routeOverlay.zoomToSpan();
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        // Same steps as the driving case, using the walking overlay and its first route line.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            if (this.routeOverlay != null)
                this.routeOverlay.removeFromMap();
            WalkingRouteOverlay routeOverlay = new MyWalkingRouteOverlay(mBaiduMap);

            mBaiduMap.setOnMarkerClickListener(markerClickListener);
            this.routeOverlay = routeOverlay;
            routeOverlay.setData(result.getRouteLines().get(0));
            routeOverlay.addToMap();
            routeOverlay.zoomToSpan();
        }
    }
}
