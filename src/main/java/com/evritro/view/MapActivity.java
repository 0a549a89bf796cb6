/*
 * Shows one store on a Baidu map beside the device's live location, finds the cities involved by
 * reverse geocoding, and plans bus, driving or walking routes from the user to the store. onCreate
 * reads the StoreInfo extra and starts location updates. Each fix updates the location layer,
 * refreshes the store's info window and reverse-geocodes the fix; onGetReverseGeoCodeResult then
 * fills originCity, destinationCity or currentCity according to the pending flags. A dialog lets
 * the user type a city and address, which is geocoded into userLat/userLng and from then on
 * replaces the live fix as the route start. Choosing a transport mode, or resolving a typed
 * address, issues a route search whose reply draws an overlay that nodeClick steps through.
 */
package com.evritro.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerDragListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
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
import com.evritro.application.DemoApplication;
import com.evritro.bean.StoreInfo;
import com.evritro.utils.FloatWindowUtils;

import common.util.ToastHelper;
import common.util.ShopActionHelper;
import common.util.CommonUtils;
import common.util.DialogSizer;
import common.util.DistanceFormatter;

/**
 * The activity itself receives geocoder and route-planner replies, because initMap registers it as
 * the listener of both search modules. The callbacks pass their state to each other through the
 * fields below rather than through parameters.
 */
public class MapActivity extends Activity implements OnMapClickListener,
		OnGetGeoCoderResultListener, OnGetRoutePlanResultListener {
	private RadioButton busRadio, carRadio, walkRadio;
	private Button prevButton, nextButton;// 上一个节点、下一个节点
	private DemoApplication app;
	private RadioGroup modeGroup;
	private BitmapDescriptor storeIcon, userIcon;
	private TextView addressText;
	/**
	 * Start point of the last route search: the user's geocoded point when one exists, otherwise
	 * the latest location fix.
	 */
	private LatLng routeOrigin;
	private RelativeLayout addressBackground;
	private EditText cityEdit, addressEdit;

	/**
	 * One geocoder serves several queries: forward geocoding of the typed address, and reverse
	 * lookups of location fixes, of the user point and of the store. onGetReverseGeoCodeResult
	 * tells the replies apart only through addressQueryPending, destinationPending and
	 * firstReverseQuery.
	 */
	GeoCoder geoCoder = null; // 地理编码模块
	BaiduMap baiduMap = null;
	MapView mapView = null; // 地图View

	// 以下数据用于判断是否在同一城市
	// 用户指定地址所在城市
	private String currentCity = null;
	// 目标城市
	private String destinationCity = null;
	// 定位所在城市
	private String originCity = null;

	/**
	 * SDKInitializer runs before setContentView because the layout holds the MapView, which needs
	 * the SDK ready when it is inflated. initviews must come before initMap, because initMap reads
	 * storeLat/storeLng and registers locationListener, and both are set in initviews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geocoder);

		/**
		 * 初始化View
		 */
		initviews();
		/**
		 * 初始化Map
		 */
		initMap();

	}

	/**
	 * 记录当前位置的经纬度
	 */
	private double currentLat, currentLng;
	/**
	 * 保存门店信息
	 */
	private StoreInfo storeInfo;

	/**
	 * 门店经纬度
	 */
	private double storeLat, storeLng;

	private MyLocationListener locationListener;

	private void initviews() {
		app = (DemoApplication) getApplication();

		// The launching intent's extras must hold a StoreInfo under "STORINFO", since
		// isStoreLocationValid reads its fields straight away.
		storeInfo = (StoreInfo) getIntent().getExtras().getSerializable(
				"STORINFO");
		// 判断跳转Map界面时是否包含有效的中心Marker
		if (isStoreLocationValid()) {
			storeLat = Double.parseDouble(storeInfo.storeLat);
			storeLng = Double.parseDouble(storeInfo.storeLng);
		} else {
			// Double.MIN_VALUE in both coordinates marks "no store position"; initMap checks for
			// exactly this pair, or (0,0), and then skips the store marker.
			storeLat = Double.MIN_VALUE;
			storeLng = Double.MIN_VALUE;
		}
		// Both icons are kept for the activity's whole life and reused by every store and user
		// marker; onDestroy recycles them.
		storeIcon = BitmapDescriptorFactory.fromResource(R.drawable.qiehuan2);

		userIcon = BitmapDescriptorFactory.fromResource(R.drawable.wo);

		busRadio = (RadioButton) findViewById(R.id.bus);
		carRadio = (RadioButton) findViewById(R.id.car);
		walkRadio = (RadioButton) findViewById(R.id.walk);
		locationListener = new MyLocationListener();
		prevButton = (Button) findViewById(R.id.pre);
		nextButton = (Button) findViewById(R.id.next);
		// 隐藏按钮
		prevButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);

		addressText = (TextView) findViewById(R.id.neargoods_getaddress);
		modeGroup = (RadioGroup) findViewById(R.id.map_radio_group);
		// Changing the transport mode replans from scratch. It needs destinationCity plus either
		// originCity or currentCity, drops the previous route, clears everything drawn on the map,
		// and then searches from routeOrigin to the store.
		modeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checId) {
						// destinationCity is assigned only in the destinationPending branch of
						// onGetReverseGeoCodeResult, so until the store's point has been
						// reverse-geocoded every mode change ends in the error toast.
						if ((originCity != null && destinationCity != null)
								|| (currentCity != null && destinationCity != null)) {
							if (currentRoute != null) {// 清空当前路线
								currentRoute = null;
							}
							// 隐藏按钮
							prevButton.setVisibility(View.INVISIBLE);
							nextButton.setVisibility(View.INVISIBLE);
							// 隐藏地图上的marker
							baiduMap.clear();
							// 获取origin点
							if (userLng == 0 && userLat == 0) {
								routeOrigin = new LatLng(currentLat,
										currentLng);
							} else {
								routeOrigin = new LatLng(userLat, userLng);
							}

							// 设置起、终点信息
							PlanNode stNode = PlanNode
									.withLocation(routeOrigin);
							PlanNode enNode = PlanNode
									.withLocation(new LatLng(storeLat,storeLng));
							switch (checId) {
							case R.id.bus:
								// The same-city check uses currentCity when a typed address has
								// been resolved, otherwise originCity. If currentCity is null, the
								// outer condition guarantees that originCity is set, so the equals
								// call has a receiver. Transit search also needs that city name.
								if (currentCity == null) {
									// 检测起点和目的地城市是否同一
									if (originCity.equals(destinationCity)) {
										routeSearch
												.transitSearch((new TransitRoutePlanOption())
														.from(stNode)
														.city(originCity)
														.to(enNode));
									} else {
										ToastHelper.showToast(MapActivity.this,"不在同一城市无法查询");
									}
								} else {
									// 检测起点和目的地城市是否同一
									if (currentCity.equals(destinationCity)) {
										routeSearch
												.transitSearch((new TransitRoutePlanOption())
														.from(stNode)
														.city(currentCity)
														.to(enNode));
									} else {
										ToastHelper.showToast(MapActivity.this,"不在同一城市无法查询");
									}
								}
								break;
							// Driving is searched with no city check, so of the three modes it is
							// the only one that can plan between two cities.
							case R.id.car:
								routeSearch
								.drivingSearch((new DrivingRoutePlanOption())
										.from(stNode)
										.to(enNode));
								break;
							case R.id.walk:

								if (currentCity == null) {
									// 检测起点和目的地城市是否同一
									if (originCity.equals(destinationCity)) {
										routeSearch
												.walkingSearch((new WalkingRoutePlanOption())
														.from(stNode).to(enNode));

									} else {
										ToastHelper.showToast(MapActivity.this,"不在同一城市无法查询");
									}
								} else {
									// 检测起点和目的地城市是否同一
									if (currentCity.equals(destinationCity)) {
										routeSearch
												.walkingSearch((new WalkingRoutePlanOption())
														.from(stNode).to(enNode));
									} else {
										ToastHelper.showToast(MapActivity.this,"不在同一城市无法查询");
									}
								}
								break;
							default:
								break;
							}
						} else {
							ToastHelper.showToast(MapActivity.this,"地址信息有误");
						}
					}
				});
	}

	/**
	 * 检测门店的经纬度是否有效
	 * 
	 * @return 有效时返回true
	 */
	private boolean isStoreLocationValid() {
		// The store counts as valid only if both store strings are non-blank after trimming and
		// the application's stored latitude and longitude are neither Double.MIN_VALUE nor 0. On
		// success it also parses the store coordinates into storeLat/storeLng. A non-blank string
		// that is not a number passes the blank check, and Double.parseDouble then throws
		// NumberFormatException.
		boolean isValid = false;
		if (storeInfo.storeLng != null && !"".equals(storeInfo.storeLng.trim())
				&& storeInfo.storeLat != null
				&& !"".equals(storeInfo.storeLat.trim())
				&& app.getLatitude() != Double.MIN_VALUE
				&& app.getLongitude() != Double.MIN_VALUE
				&& app.getLatitude() != 0 && app.getLongitude() != 0) {
			isValid = true;
			storeLat = Double.parseDouble(storeInfo.storeLat);
			storeLng = Double.parseDouble(storeInfo.storeLng);
		}
		return isValid;
	}

	/**
	 * Wires up everything that produces callbacks: the location client, the geocoder, the route
	 * planner, and the marker and map click listeners.
	 */
	private void initMap() {
		mapView = (MapView) findViewById(R.id.bmapView1);
		baiduMap = mapView.getMap();
		mapView.showZoomControls(false);
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// 定位初始化
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		// bd09ll delivers fixes in the map's own coordinate system, so currentLat/currentLng are
		// drawn and passed to the route planner without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		locationClient.setLocOption(option);
		locationClient.start();

		// 初始化搜索模块，注册事件监听
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(this);

		// Level 14 is only the starting scale; a successful route reply replaces it through
		// zoomToSpan.
		MapStatusUpdate zoom = MapStatusUpdateFactory.zoomTo(14);
		baiduMap.setMapStatus(zoom);

		// 初始化欲显示在信息窗口中的按钮
		storeButton = new Button(getApplicationContext());

		// 门店经纬度为0时提示暂无位置信息，否则添加门店Marker
		if ((storeLat == 0 && storeLng == 0)
				|| (storeLat == Double.MIN_VALUE && storeLng == Double.MIN_VALUE)) {
			Toast.makeText(this, "暂无位置信息", Toast.LENGTH_LONG).show();
		} else {
			addStoreMarker();
		}

		initAddressDialog();

		initMarkerClick();

		// Tapping the map closes any open info window. Returning false for POI taps leaves them
		// unconsumed.
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				baiduMap.hideInfoWindow();
			}
		});

	}

	private void initMarkerClick() {
		// This listener lasts only until a route reply arrives, because each route callback
		// installs its overlay as the marker click listener in its place.
		baiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				ToastHelper.showToast(getApplicationContext(), "点击了");
				baiduMap.hideInfoWindow();
				markerInfoButton = new Button(getApplicationContext());
				markerInfoButton
						.setBackgroundResource(R.drawable.ca);
				markerInfoButton.setTextColor(Color.parseColor("#000000"));
				// Markers are matched by identity against the fields set in addStoreMarker and
				// addStoreAndUserMarkers. The extra user-icon marker added in onGetGeoCodeResult
				// matches neither, so tapping it only shows the toast.
				if (marker == storeMarker) {
					// With no typed address the distance is to the live fix, otherwise to the user
					// point. calculateDistance takes longitude before latitude for each point.
					if (userLat == 0 && userLng == 0) {
						markerInfoButton.setText(storeInfo.storeName.trim()
								+ "\n" + storeInfo.storeAdress.trim() + "\n"
								+ " 距离:"
								+ DistanceFormatter.format(calculateDistance(
										storeLng, storeLat, currentLng,
										currentLat)));
					} else {
						markerInfoButton.setText(storeInfo.storeName + "\n"
								+ storeInfo.storeAdress.trim() + "\n" + "距离您指定位置"
								+ DistanceFormatter.format(calculateDistance(
										storeLng, storeLat, userLng, userLat)));
					}

					OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							// 隐藏InfoWindow
							baiduMap.hideInfoWindow();
						}
					};
					LatLng markerPosition = marker.getPosition();
					// -47 is the vertical pixel offset that lifts the window above the marker
					// icon. This bitmap form takes the window click listener, while the user
					// branch below passes a live View and handles taps on the button itself.
					infoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(markerInfoButton),
							markerPosition, -47, listener);
					baiduMap.showInfoWindow(infoWindow);
				} else if (marker == userMarker) {
					// cityEdit and addressEdit hold the fields of the last opened dialog. A user
					// marker exists only after a successful geocode, which needs that dialog, so
					// both are set by the time this runs.
					markerInfoButton.setText(cityEdit.getText().toString()
							+ addressEdit.getText().toString());
					markerInfoButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							marker.setIcon(userIcon);
							baiduMap.hideInfoWindow();
						}
					});
					LatLng markerPosition = marker.getPosition();
					infoWindow = new InfoWindow(markerInfoButton,
							markerPosition, -47);
					baiduMap.showInfoWindow(infoWindow);
				}
				// Returning true reports the tap as handled by this listener.
				return true;
			}
		});
	}

	/**
	 * 用于记录中心Marker点击时显示的View状态
	 */
	private int infoWindowState;
	/**
	 * 位置点击显示的infoWindow
	 */
	private InfoWindow infoWindow;
	/**
	 * 显示位置信息的Marker
	 */
	private Marker storeMarker;
	/**
	 * LatLng对象，指定Marker的位置
	 */
	private LatLng markerPosition;
	private Button storeButton;
	/**
	 * 点击infoWindow的事件
	 */
	private OnInfoWindowClickListener infoWindowClickListener;

	private Button alternateInfoButton;

	/**
	 * Called on every location fix and after each geocoded address. The first call, with
	 * infoWindowState 0, labels the store with its distance to the live fix and sets the state to
	 * 1. Nothing in this class sets it back, so every later call labels the distance to
	 * userLat/userLng instead, which stay (0,0) until an address is geocoded.
	 */
	private void showStoreInfoWindow() {
		if (storeMarker == null) {
			return;
		}
		if (infoWindowState == 0) {

			storeButton.setBackgroundResource(R.drawable.ca);
			storeButton.setTextColor(Color.parseColor("#000000"));// 标注字体颜色

			storeButton.setText(storeInfo.storeName.trim() + "\n"
					+ storeInfo.storeAdress.trim() + "\n" + " 距离:"
					+ DistanceFormatter.format(calculateDistance(storeLng,
									storeLat, currentLng, currentLat)));
			baiduMap.hideInfoWindow();
			markerPosition = storeMarker.getPosition();

			infoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(storeButton),
					markerPosition, -47, infoWindowClickListener);
			baiduMap.showInfoWindow(infoWindow);

			infoWindowState = 1;
		} else {
			baiduMap.hideInfoWindow();
			// A fresh Button is built here, while the first branch reuses storeButton; either way
			// the window shows a bitmap snapshot of the button.
			alternateInfoButton = new Button(getApplicationContext());
			alternateInfoButton.setBackgroundResource(R.drawable.ca);
			alternateInfoButton.setTextColor(Color.parseColor("#000000"));
			alternateInfoButton.setText(storeInfo.storeName + "\n"
					+ storeInfo.storeAdress.trim() + "\n" + "距离您指定位置"
					+ DistanceFormatter.format(calculateDistance(storeLng, storeLat, userLng, userLat)));
			baiduMap.hideInfoWindow();
			markerPosition = storeMarker.getPosition();
			infoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(alternateInfoButton),
					markerPosition, -47, infoWindowClickListener);
			baiduMap.showInfoWindow(infoWindow);
		}
	}

	/**
	 * Each non-null fix updates currentLat/currentLng and the location layer, refreshes the store
	 * window, centres the map on the first fix only, and starts a reverse geocode whose reply
	 * feeds the city logic in onGetReverseGeoCodeResult. Direction is fixed at 100 degrees rather
	 * than taken from the fix.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && mapView != null) {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				currentLat = location.getLatitude();
				currentLng = location.getLongitude();
				baiduMap.setMyLocationData(locData);
				showStoreInfoWindow();
				if (firstLocation) {
					firstLocation = false;
					MapStatusUpdate msu = MapStatusUpdateFactory
							.newLatLng(new LatLng(location.getLatitude(),
									location.getLongitude()));
					if (msu != null) {
						baiduMap.animateMapStatus(msu);
					}
				}
				reverseGeocodeCurrent();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	}

	/**
	 * 反向地理编码获取当前位置的地址
	 */
	private void reverseGeocodeCurrent() {

		// The coordinates are narrowed to float before the lookup. Near 116° a float moves in
		// steps of about 0.0000076°, so the queried point can differ slightly from the fix.
		LatLng ptCenter = new LatLng(Float.valueOf((float) currentLat),
				Float.valueOf((float) currentLng));
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

	/**
	 * 用于进行用户指定的地址的定位坐标
	 */
	private double userLat = 0, userLng = 0;

	/**
	 * On failure, the store marker is added again so the map still shows the store. On success,
	 * the point becomes the route start, both markers are redrawn, the map centres on the point,
	 * and the store window is refreshed.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			addStoreMarker();
			return;
		} else {
			userLat = result.getLocation().latitude;
			userLng = result.getLocation().longitude;
			// 反向地理编码查询地址
			LatLng ptori = new LatLng(userLat, userLng);
			// The next successful reverse-geocode reply that arrives while addressQueryPending is
			// true is taken as this address: it sets currentCity and may replan the route.
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptori));
			// 创建门店和地址的Marker
			addStoreAndUserMarkers();
			// This adds another marker at the geocoded point, drawn with the user icon.
			baiduMap.addOverlay((new MarkerOptions())
					.position(result.getLocation()).icon(userIcon));
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			// 显示Marker的infoWindow
			showStoreInfoWindow();
		}

	}

	/**
	 * Replies are routed by flags: addressQueryPending is checked first, then destinationPending,
	 * and otherwise the reply is taken as the live fix's city. A failure clears
	 * addressQueryPending and sets destinationPending, so the next successful reply without a
	 * pending address is stored as destinationCity.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			destinationPending = true;
			addressQueryPending = false;
		} else {
			// Every successful reply recentres the map on the point that was looked up, including
			// the store's point during the city lookups.
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			if (addressQueryPending) {
				addressQueryPending = false;
				currentCity = result.getAddressDetail().city;
				addressText.setText("位置：" + result.getAddress());
				// A resolved address triggers a new route only when a city pair is known, and uses
				// whichever radio button is checked; with none checked, nothing is cleared or
				// searched.
				if ((originCity != null && destinationCity != null)
						|| (currentCity != null && destinationCity != null)) {
					// 城市信息有效时清空当前路线
					if (currentRoute != null) {
						currentRoute = null;
					}
					// 隐藏按钮
					prevButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
					// 获取origin点
					if (userLng == 0 && userLat == 0) {
						routeOrigin = new LatLng(currentLat, currentLng);
					} else {
						routeOrigin = new LatLng(userLat, userLng);
					}

					// 设置起、终点信息
					PlanNode stNode = PlanNode.withLocation(routeOrigin);
					PlanNode enNode = PlanNode.withLocation(new LatLng(storeLat,
							storeLng));

					// Each mode branch clears the map first and applies the same same-city rule as
					// onCheckedChanged; driving again skips that rule.
					if (busRadio.isChecked()) {
						baiduMap.clear();
						
						if (currentCity == null) {
							// 检测起点和目的地城市是否同一
							if (originCity.equals(destinationCity)) {
								routeSearch
										.transitSearch((new TransitRoutePlanOption())
												.from(stNode)
												.city(originCity).to(enNode));
							} else {
								ToastHelper.showToast(MapActivity.this,"不在同一城市无法查询");
							}
						} else {
							// 检测起点和目的地城市是否同一
							if (currentCity.equals(destinationCity)) {
								routeSearch
										.transitSearch((new TransitRoutePlanOption())
												.from(stNode)
												.city(currentCity).to(enNode));
							} else {
								ToastHelper.showToast(MapActivity.this,"不在同一城市无法查询");
							}
						}
					} else if (carRadio.isChecked()) {
						baiduMap.clear();
						routeSearch
						.drivingSearch((new DrivingRoutePlanOption()).from(
								stNode).to(enNode));
					} else if (walkRadio.isChecked()) {
						baiduMap.clear();
						if (currentCity == null) {
							// 检测起点和目的地城市是否同一
							if (originCity.equals(destinationCity)) {
								routeSearch
										.walkingSearch((new WalkingRoutePlanOption())
												.from(stNode).to(enNode));
							} else {
								ToastHelper.showToast(MapActivity.this,"不在同一城市无法查询");
							}
						} else {
							// 检测起点和目的地城市是否同一
							if (currentCity.equals(destinationCity)) {
								routeSearch
										.walkingSearch((new WalkingRoutePlanOption())
												.from(stNode).to(enNode));
							} else {
								ToastHelper.showToast(MapActivity.this,"不在同一城市无法查询");
							}
						}
					}
				}

			} else {
				// Results arrive in pairs: the first sets originCity and issues another query, of the
				// store's point, and on the first round destinationPending routes its reply here.
				if (destinationPending) {
					destinationPending = false;
					destinationCity = result.getAddressDetail().city;
				} else {
					// Each result reaching this branch issues another reverse geocode, of the
					// store's point.
					originCity = result.getAddressDetail().city;
					addressText.setText("位置：" + result.getAddress());
					// The store point is narrowed to float in the same way as the live fix before
					// it is reverse-geocoded.
					LatLng ptoridest = new LatLng(Float.valueOf((float) storeLat),
							Float.valueOf((float) storeLng));
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptoridest));
					// firstReverseQuery limits the arming of destinationPending to the first pass
					// through this branch.
					if (firstReverseQuery) {
						destinationPending = true;
						firstReverseQuery = false;
					}
				}
			}
		}

	}

	/**
	 * 添加门店的Marker
	 */
	public void addStoreMarker() {
		LatLng st = new LatLng(storeLat, storeLng);
		// zIndex 9 draws the store above the user marker, which has zIndex 5. The marker is
		// draggable, but a drop only shows the new position in a toast: storeLat/storeLng keep
		// their values, so routes still end at the original point.
		MarkerOptions storeMarkerOptions = new MarkerOptions().position(st).icon(storeIcon)
				.zIndex(9).draggable(true);
		storeMarker = (Marker) (baiduMap.addOverlay(storeMarkerOptions));
		// 拖拽设置
		baiduMap.setOnMarkerDragListener(new OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {

			}

			public void onMarkerDragEnd(Marker marker) {
				Toast.makeText(
						MapActivity.this,
						"拖拽结束，新位置：" + marker.getPosition().latitude + ", "
								+ marker.getPosition().longitude,
						Toast.LENGTH_LONG).show();
			}

			public void onMarkerDragStart(Marker marker) {
			}
		});

	}

	/**
	 * 添加门店和用户两种Marker
	 */
	public void addStoreAndUserMarkers() {
		// Adds a new store marker and a user marker and keeps references to both. Markers from an
		// earlier call stay on the map unless baiduMap.clear() has run, and initMarkerClick
		// matches only the newest pair.
		LatLng st = new LatLng(storeLat, storeLng);
		LatLng user = new LatLng(userLat, userLng);

		// 门店Marker的添加

		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions storeMarkerOptions = new MarkerOptions().position(st).icon(storeIcon)
				.zIndex(9).draggable(true);

		// 在地图上添加Marker，并显示
		storeMarker = (Marker) (baiduMap.addOverlay(storeMarkerOptions));

		// 用户指定位置Marker的添加

		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions userMarkerOptions = new MarkerOptions().position(user)
				.icon(userIcon).zIndex(5);

		// 在地图上添加Marker，并显示
		userMarker = (Marker) (baiduMap.addOverlay(userMarkerOptions));

		// 拖拽设置
		baiduMap.setOnMarkerDragListener(new OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {

			}

			public void onMarkerDragEnd(Marker marker) {
				Toast.makeText(
						MapActivity.this,
						"拖拽结束，新位置：" + marker.getPosition().latitude + ", "
								+ marker.getPosition().longitude,
						Toast.LENGTH_LONG).show();
			}

			public void onMarkerDragStart(Marker marker) {
			}
		});

	}

	/**
	 * 当前路线
	 */
	private RouteLine currentRoute = null;
	/**
	 * 显示步骤信息
	 */
	private TextView stepText = null;
	/**
	 * 当前步骤索引
	 */
	int stepIndex = -1;

	/**
	 * Steps through currentRoute, moving the map centre onto each step's entrance and showing its
	 * instruction in a popup. The button is identified by its view id, R.id.pre or R.id.next.
	 */
	public void nodeClick(View v) {
		LatLng nodeLocation = null;
		String nodeTitle = null;
		Object step = null;

		if (currentRoute == null || currentRoute.getAllStep() == null) {
			return;
		}

		// stepIndex -1 means no step has been shown yet: Prev is ignored there, and Next moves to
		// step 0.
		if (stepIndex == -1 && v.getId() == R.id.pre) {
			return;
		}

		// 向下一步
		if (v.getId() == R.id.next) {
			// Example with three steps: Next gives indices 0, 1, 2 and then stops. Prev from 2
			// gives 1, then 0, and then stops, so the first step is reached again only by Prev
			// from index 1.
			if (stepIndex < currentRoute.getAllStep().size() - 1) {
				stepIndex++;
			} else {
				return;
			}
		}
		// 向上一步
		else if (v.getId() == R.id.pre) {
			if (stepIndex > 0) {
				stepIndex--;
			} else {
				return;
			}
		}

		// 获取结点坐标
		step = currentRoute.getAllStep().get(stepIndex);
		// Each route type stores its steps in its own class, so the entrance point and instruction
		// text are read per type. Any other object leaves nodeLocation null, and the click then
		// does nothing.
		if (step instanceof DrivingRouteLine.DrivingStep) {
			nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrace()
					.getLocation();
			nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
		} else if (step instanceof WalkingRouteLine.WalkingStep) {
			nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrace()
					.getLocation();
			nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
		} else if (step instanceof TransitRouteLine.TransitStep) {
			nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrace()
					.getLocation();
			nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
		}

		if (nodeLocation == null || nodeTitle == null) {
			return;
		}

		// 移动结点至中心
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));

		// show popup
		stepText = new TextView(this);
		stepText.setBackgroundResource(R.drawable.ca);
		stepText.setTextColor(Color.BLACK);
		stepText.setText(nodeTitle);

		// Offset 0 places the popup directly on the step's entrance point, unlike the -47 used for
		// the markers.
		InfoWindow mInfoWindow = new InfoWindow(stepText, nodeLocation, 0);
		baiduMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * 标注门店和用户位置的Marker点击时显示的InfoWindow的按钮
	 */
	private Button markerInfoButton;

	/**
	 * Any reply other than success shows a toast; a null reply or an ambiguous-address reply stops
	 * there. On success, the first returned line becomes currentRoute, stepping restarts from -1,
	 * and the overlay takes over marker clicks, so its nodes answer taps in place of the
	 * store/user handler.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		}
		if (result == null
				|| result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			stepIndex = -1;
			// 让两个按钮显示出来
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);

			currentRoute = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new CustomDrivingOverlay(
					baiduMap);
			routeOverlay = overlay;
			baiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
		// Reached by every reply that passed the early return. After a success it redraws the new
		// overlay; after any other error it redraws the overlay kept from the last successful
		// search, since routeOverlay is not reset.
		if (routeOverlay != null) {
			routeOverlay.removeFromMap();
			routeOverlay.addToMap();
		}
	}

	/**
	 * Same flow as onGetDrivingRouteResult, using the transit overlay.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		}
		if (result == null
				|| result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			stepIndex = -1;
			// 让两个按钮显示出来
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);

			currentRoute = result.getRouteLines().get(0);
			TransitRouteOverlay overlay = new CustomTransitOverlay(
					baiduMap);
			baiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
		if (routeOverlay != null) {
			routeOverlay.removeFromMap();
			routeOverlay.addToMap();
		}
	}

	/**
	 * Same flow as onGetDrivingRouteResult, using the walking overlay.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		}
		if (result == null
				|| result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			stepIndex = -1;
			// 让两个按钮显示出来
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);

			currentRoute = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new CustomWalkingOverlay(
					baiduMap);
			baiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
		if (routeOverlay != null) {
			routeOverlay.removeFromMap();
			routeOverlay.addToMap();
		}
	}

	/***
	 * 当前显示的路线覆盖物
	 */
	OverlayManager routeOverlay = null;
	/**
	 * Created in initMap and destroyed in onDestroy; its replies come back to the three route
	 * callbacks above.
	 */
	RoutePlanSearch routeSearch = null;

	/**
	 * Part of the OnMapClickListener interface; initMap registers an anonymous listener with the
	 * same effect rather than this activity.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		baiduMap.hideInfoWindow();
	}

	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	/**
	 * 首次定位时移动地图中心的标记
	 */
	boolean firstLocation = true, reverseGeocodeEnabled = true;

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		// The floating view held in ShopActionHelper.pigView is hidden and the reference cleared,
		// so a later resume does not hide it again.
		if (ShopActionHelper.pigView != null) {
			FloatWindowUtils.hideView(ShopActionHelper.pigView);
			ShopActionHelper.pigView = null;
		}
	}

	/**
	 * Releases resources in this order: the map view, the location updates, both search modules,
	 * and finally the two marker icons.
	 */
	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		locationClient.stop();
		geoCoder.destroy();
		routeSearch.destroy();
		storeIcon.recycle();
		userIcon.recycle();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	/**
	 * 
	 * @param lng1
	 *            第一个点的经度
	 * @param lat1
	 *            第一个点的纬度
	 * @param lng2
	 *            第二个点的经度
	 * @param lat2
	 *            第二个点的纬度
	 * @return 两点间的距离（米）
	 */
	public static double calculateDistance(double lng1, double lat1,
			double lng2, double lat2) {
		// Haversine formula on a sphere of radius 6378137 m, the WGS-84 equatorial radius; each
		// point is passed longitude first. Example: (0,0) to (1,0) gives lngDiff 0.0174533 rad,
		// sin² of half of it 7.615e-5, a central angle of 0.0174533, and a distance of 111319.49
		// m.
		double earthRadius = 6378137.0;
		double radlat1 = toRadians(lat1);
		double radlat2 = toRadians(lat2);
		double latDiff = radlat1 - radlat2;
		double lngDiff = toRadians(lng1) - toRadians(lng2);
		double lngFinal = Math.pow(Math.sin(lngDiff / 2), 2);
		double latFinal = Math.pow(Math.sin(latDiff / 2), 2);
		double lngConsine = Math.cos(radlat1) * Math.cos(radlat2);
		double s = Math.asin(Math.sqrt(latFinal + lngConsine * lngFinal)) * 2;
		s = s * earthRadius;
		// Math.round returns a long and 10000 is an int, so the division is integral and the
		// result is whole metres: 111319.49 becomes 1113194900 / 10000 = 111319.
		s = Math.round(s * 10000) / 10000;
		return s;
	}

	/**
	 * Converts degrees to radians by multiplying by π/180; for example, 180 gives π.
	 */
	private static double toRadians(double degree) {
		double pi = Math.PI;
		return (degree * pi / 180.0);
	}

	/**
	 * 指定地址Dialog
	 */

	private void initAddressDialog() {
		// Tapping the address bar builds a new dialog each time, and cityEdit/addressEdit are
		// rebound to that dialog's fields, which the user-marker window later reads.
		addressBackground = (RelativeLayout) findViewById(R.id.neargoods_address_background);
		addressBackground.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog addressDialog = new Dialog(MapActivity.this,
						R.style.my_dialog);
				View view = LayoutInflater.from(MapActivity.this).inflate(
						R.layout.mapaddress_dialog2, null);
				view.findViewById(R.id.again_location).setVisibility(
						View.GONE);
				cityEdit = (EditText) view
						.findViewById(R.id.mapdialog_editText1);
				addressEdit = (EditText) view
						.findViewById(R.id.mapdialog_editText2);

				cityEdit.setText(app.getCity());
				// The cursor goes to the trimmed length, which is the end of the text unless it
				// has trailing spaces; for example, "AB " places it after B.
				cityEdit.setSelection(cityEdit.getText().toString().trim()
						.length());

				Button confirmButton = (Button) view
						.findViewById(R.id.mapdialog_queding);
				Button cancelButton = (Button) view
						.findViewById(R.id.mapdialog_quxiao);

				addressDialog.setContentView(view);

				addressDialog.show();

				// Called after show(), when the dialog's window exists and its width can be set.
				DialogSizer
						.setDialogWidthSixSevenths(MapActivity.this, addressDialog);
				confirmButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag is raised before the geocode request, so the reverse lookup
						// issued from onGetGeoCodeResult is routed to the currentCity branch.
						addressQueryPending = true;
						geoCoder.geocode(new GeoCodeOption().city(
								cityEdit.getText().toString()).address(
								addressEdit.getText().toString()));

						CommonUtils.hideKeyboard(MapActivity.this,
								cityEdit);
						CommonUtils.hideKeyboard(MapActivity.this,
								addressEdit);

						addressDialog.dismiss();
						// The label keeps this waiting text until a reverse-geocode reply writes
						// the resolved address.
						addressText.setText("位置：正在获取当前位置..");
					}
				});
				cancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						CommonUtils.hideKeyboard(MapActivity.this,
								cityEdit);
						CommonUtils.hideKeyboard(MapActivity.this,
								addressEdit);
						addressDialog.dismiss();
					}
				});

			}
		});
	}

	/**
	 * 记录用户Marker
	 */
	private Marker userMarker;
	LocationClient locationClient;
	/**
	 * 标记用户是否提交了指定地址的查询
	 */
	private boolean addressQueryPending = false;
	/**
	 * 判断是否是终点城市
	 */
	private boolean destinationPending = false;

	/**
	 * True until the first live-fix reply has queried the store's point; it lets
	 * destinationPending be set only on that first pass.
	 */
	private boolean firstReverseQuery = true;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 自定义路线覆盖物的起终点图标
	 */
	private class CustomDrivingOverlay extends DrivingRouteOverlay {
		public CustomDrivingOverlay(BaiduMap map) {
			super(map);
		}

		/**
		 * Each call decodes a new descriptor from the drawable; the overlay uses these in place of
		 * its default start and end icons.
		 */
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.qi);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.zhong);
		}
	}

	/**
	 * Transit counterpart of CustomDrivingOverlay, with the same start and end icons.
	 */
	private class CustomTransitOverlay extends TransitRouteOverlay {
		public CustomTransitOverlay(BaiduMap map) {
			super(map);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.qi);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.zhong);
		}
	}

	/**
	 * Walking counterpart of CustomDrivingOverlay, with the same start and end icons.
	 */
	private class CustomWalkingOverlay extends WalkingRouteOverlay {
		public CustomWalkingOverlay(BaiduMap map) {
			super(map);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.qi);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.zhong);
		}
	}
	/**
	 * Takes a View so it can serve as a click handler, and behaves like the back key, which by
	 * default finishes the activity.
	 */
	public void mapClickButton(View view) {
		onBackPressed();
	}
	
}
