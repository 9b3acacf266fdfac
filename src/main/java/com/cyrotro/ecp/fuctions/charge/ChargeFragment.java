/*
 * Shows the charging stations within a fixed range of a picked point, both as map markers and as
 * list rows, and leads from a station or a typed pile code to its detail or to the charge confirm
 * screen. The picked city and point live in static fields of Constants: they start from the user's
 * location on first entry and move when city-picker events arrive over EventBus. Each change calls
 * getStations, which replaces sites, rebuilds the shared SITE_MAP that marker clicks and pile
 * lookups read, and redraws list and map. After each load, walking distances are fetched one
 * station at a time: searchWalking starts one search, and the route listener stores its answer and
 * calls searchWalking again until every station has an entry.
 */
package com.cyrotro.ecp.fuctions.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.charge.model.CdzModel;
import com.cyrotro.ecp.fuctions.charge.model.Site;
import com.cyrotro.ecp.fuctions.common.ActivityCenterActivity;
import com.cyrotro.ecp.fuctions.common.CodeInputDialog;
import com.cyrotro.ecp.fuctions.common.GeneralWebActivity;
import com.cyrotro.ecp.fuctions.common.GetCouponCenterActivity;
import com.cyrotro.ecp.fuctions.common.MyOnGetRoutePlanResultListener;
import com.cyrotro.ecp.fuctions.common.StationListActivity;
import com.cyrotro.ecp.fuctions.common.model.CodeInputListener;
import com.cyrotro.ecp.utils.baseactivity.BaseFragment;
import com.cyrotro.ecp.utils.dialog.ChargeAndBookConfirmDialog;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.MsgEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 充电 tab: the stations around the picked point on a map area and in a list, the city picker,
 * and the entries to search, filter, pile code, activities, coupons and the guide.
 */
@ContentView(R.layout.fragment_charge)
public class ChargeFragment extends BaseFragment {
    private View view;
    private Context mContext;

    @ViewInject(R.id.city_tv)
    private TextView city_tv;
    @ViewInject(R.id.map_layout)
    private FrameLayout map_layout;
    @ViewInject(R.id.station_lv)
    private ListView station_lv;

    /**
     * 附近的充电站：选中位置周围多少公里
     */
    private static final int MAP_RANGE_KM = 10;

    /**
     * The cities of the picker's list (assets/cities.txt): name, province, code, lat, lng.
     */
    private List<String[]> cities = new ArrayList<>();

    /**
     * Stations of the last successful load, in server order; list positions equal ListView
     * positions, which the item click relies on.
     */
    private List<Site> sites = new ArrayList<>();
    /**
     * Backing list of rowAdapter, one map with keys name and distance per station; it is cleared
     * and refilled in place because the adapter keeps this very list.
     */
    private List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter rowAdapter;
    /**
     * Created in code and added into map_layout, so showMarkers works on this instance.
     */
    private MapView mapView;

    /**
     * One searcher shared by all stations; only one walking search runs at a time, tracked by
     * walkingSite.
     */
    private RoutePlanSearch routeSearch;
    /**
     * The station whose walking distance is being searched; null while no search runs.
     */
    private Site walkingSite;
    /**
     * Walking metres per station id: a missing key means not searched yet, a null value means
     * searched with no route. Cleared on each station load.
     */
    private Map<Integer, Integer> walkDistances = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = x.view().inject(this, inflater, container);
        mContext = getActivity();
        // Needs mContext set first, since it reads the assets through it; findCity only sees what
        // this loads.
        loadCities();

        // The check avoids registering twice when the view is recreated; unregistering happens in
        // onDestroy, not onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 第一次进入：从用户所在的位置和城市开始
        if (Constants.pickedCityName == null) {
            Constants.pickedCityName = Constants.currentCityName;
            Constants.pickedLat = Constants.Lat;
            Constants.pickedLng = Constants.Lng;
        }
        showCity();

        mapView = new MapView(mContext);
        map_layout.addView(mapView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Markers carry the station id as a string in their extra Bundle and are resolved through
        // SITE_MAP, so a marker whose station is not in the current load does nothing; returning
        // true consumes the click.
        mapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Site site = Constants.SITE_MAP.get(marker.getExtraInfo().getString("id"));
                if (site != null) {
                    openStation(site);
                }
                return true;
            }
        });

        // Maps each row's name into text1 and its walking text into text2.
        rowAdapter = new SimpleAdapter(mContext, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "distance"}, new int[]{android.R.id.text1, android.R.id.text2});
        station_lv.setAdapter(rowAdapter);
        station_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (AntiShakeUtils.isInvalidClick(view))
                    return;
                openStation(sites.get(i));
            }
        });

        // 步行距离：一次查一个站点，结果回来后再查下一个
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener(getActivity()) {
            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {

            }

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                // walkingSite is taken and cleared first, so the searchWalking call at the end is
                // not blocked by the station just answered.
                Site site = walkingSite;
                walkingSite = null;
                // A result for a station of an earlier list is dropped; null marks no route found.
                if (site != null && sites.contains(site)) {
                    walkDistances.put(site.id, result.getRouteLines() != null ? result.getRouteLines().get(0).getDistance() : null);
                    showRows();
                }
                // Runs for dropped results too, so the chain moves on to the current list's next
                // unsearched station.
                searchWalking();
            }
        });

        getStations();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A result arriving after this is dropped, and searchWalking starts nothing new once
        // getView() is null.
        walkingSite = null;
        routeSearch.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Event(R.id.city_tv)
    private void openCityPicker(View view) {
        // Asks the host to open the city picker with the located city; the answer comes back as a
        // CityPickerEvent or a CANCEL_CITY_PICKER MsgEvent.
        EventBus.getDefault().post(new MsgEvent(Constants.currentCityName, "OPEN_CITY_PICKER"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityPicked(CityPickerEvent event) {
        if ("CITY_PICKER_DONE".equals(event.getTag())) {
            Constants.pickedCityName = event.getCityName();
            // The server answers the stations near the point, so the point moves to the city:
            // back to the user's position for the user's own city.
            String[] city = findCity(0, event.getCityName());
            // Picking the user's own city restores the exact user position. A city missing from
            // cities.txt changes the name but keeps the previous point, so stations still come
            // from the old place.
            if (event.getCityName().equals(Constants.currentCityName)) {
                Constants.pickedLat = Constants.Lat;
                Constants.pickedLng = Constants.Lng;
            } else if (city != null) {
                // Columns 3 and 4 hold lat and lng; non-numeric text makes parseDouble throw
                // NumberFormatException.
                Constants.pickedLat = Double.parseDouble(city[3]);
                Constants.pickedLng = Double.parseDouble(city[4]);
            }
            showCity();
            getStations();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
        if ("CANCEL_CITY_PICKER".equals(event.getTag())) {
            // 取消选择：保持当前城市
            showCity();
        }
    }

    @Event(R.id.search_tv)
    private void search(View view) {
        startActivity(new Intent(mContext, StationListActivity.class));
    }

    @Event(R.id.filter_tv)
    private void filter(View view) {
        Intent intent = new Intent(mContext, StationListActivity.class);
        // The only difference from the search entry is the extra filter=1.
        intent.putExtra("filter", 1);
        startActivity(intent);
    }

    @Event(R.id.activity_btn)
    private void gotoActivityCenter(View view) {
        startActivity(new Intent(mContext, ActivityCenterActivity.class));
    }

    @Event(R.id.coupon_btn)
    private void gotoCouponCenter(View view) {
        startActivity(new Intent(mContext, GetCouponCenterActivity.class));
    }

    @Event(R.id.guide_btn)
    private void gotoGuide(View view) {
        Intent intent = new Intent(mContext, GeneralWebActivity.class);
        intent.putExtra("url", Constants.URL_H5_GLOBAL + "user_manual/h5.html");
        intent.putExtra("title", "操作指南");
        startActivity(intent);
    }

    @Event(R.id.code_btn)
    private void inputCode(View view) {
        if (AntiShakeUtils.isInvalidClick(view))
            return;
        CodeInputDialog codeInputDialog = new CodeInputDialog();
        // Scanning is unsupported, so the scan choice only shows a hint and the user types the
        // number.
        codeInputDialog.listener = new CodeInputListener() {
            @Override
            public void gotoScanCode() {
                showInfo("暂不支持扫码，请输入充电桩编号");
            }
        };
        codeInputDialog.setCodeInputListener(new CodeInputDialog.onCodeInputFinishListener() {
            @Override
            public void onCodeInputFinish(String code) {
                getPileByCode(code);
            }
        });
        codeInputDialog.show(getActivity().getFragmentManager(), "CodeInputDialog");
    }

    //按桩编号查找充电桩，然后去充电
    private void getPileByCode(String code) {
        // Looks the pile up by its name and uses only the first match; the station name for the
        // confirm screen comes from SITE_MAP if the station is loaded, else from a second request.
        Map<String, Object> map = new HashMap<>();
        map.put("deviceName", code);
        mHttpUtil.get("/device/list", map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resBean) {
                if (resBean.success) {
                    // Data is turned back into JSON text and parsed as a CdzModel list; null data
                    // counts as not found.
                    List<CdzModel> found = resBean.data == null ? null : JSON.parseArray(JSON.toJSONString(resBean.data), CdzModel.class);
                    if (found != null && !found.isEmpty()) {
                        CdzModel cdz = found.get(0);
                        // The key is built as id plus empty string, the same way getStations fills
                        // SITE_MAP.
                        Site site = Constants.SITE_MAP.get(cdz.stationId + "");
                        if (site != null) {
                            openConfirm(cdz, site.stationName);
                        } else {
                            getStationOfPile(cdz);
                        }
                    } else {
                        showError("未找到该充电桩");
                    }
                } else {
                    showError(resBean.msg);
                }
            }
        });
    }

    //桩所在的站点不在已加载的站点中时，向服务器查站点名称
    private void getStationOfPile(final CdzModel cdz) {
        Map<String, Object> map = new HashMap<>();
        // Sends the picked point with the station id; of the answer only stationName is used.
        map.put("lat", Constants.pickedLat);
        map.put("lng", Constants.pickedLng);
        map.put("id", cdz.stationId);
        mHttpUtil.post("/station/getStation", map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resBean) {
                if (resBean.success) {
                    openConfirm(cdz, JSON.parseObject(JSON.toJSONString(resBean.data), Site.class).stationName);
                } else {
                    showError("获取站点的详细信息失败");
                }
            }
        });
    }

    private void openConfirm(CdzModel cdz, String stationName) {
        // The confirm screen is an activity; it gets the pile as model, isWhich false and the
        // station name.
        Intent intent = new Intent(mContext, ChargeAndBookConfirmDialog.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", cdz);
        bundle.putBoolean("isWhich", false); //true表示预定，false表示充电
        bundle.putString("name", stationName);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    //获取选中位置附近的充电站
    private void getStations() {
        // Requests only stationType 1 within MAP_RANGE_KM of the picked point. On failure sites,
        // SITE_MAP and the screen keep the previous load.
        Map<String, Object> map = new HashMap<>();
        map.put("lat", Constants.pickedLat);
        map.put("lng", Constants.pickedLng);
        map.put("serach", "");
        map.put("stationType", 1);              //1 充电站
        map.put("distance", MAP_RANGE_KM);
        mHttpUtil.get("/station/listStation", map, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resBean) {
                if (resBean.success) {
                    if (resBean.data != null) {
                        sites = JSON.parseArray(JSON.toJSONString(resBean.data), Site.class);
                    } else {
                        sites = new ArrayList<>();
                    }
                    // SITE_MAP is shared static state, emptied so it holds only this load's
                    // stations.
                    Constants.SITE_MAP.clear();
                    for (Site s : sites) {
                        Constants.SITE_MAP.put(s.id + "", s);
                    }
                    // 没有定位到城市时，用最近的充电站所在的城市
                    if (TextUtils.isEmpty(Constants.currentCityName) && !sites.isEmpty()
                            && Constants.pickedLat == Constants.Lat && Constants.pickedLng == Constants.Lng) {
                        // Runs only when location gave no city name and the picked point is still
                        // exactly the user's own position, so never after another city was picked.
                        // The first station's cityCode is matched against column 2.
                        String[] city = findCity(2, sites.get(0).cityCode);
                        if (city != null) {
                            Constants.currentCityName = city[0];
                            // Example: first entry with an empty located city copies "" into
                            // pickedCityName, so the label reads 选择城市 until this fills in the
                            // found city.
                            if (TextUtils.isEmpty(Constants.pickedCityName)) {
                                Constants.pickedCityName = city[0];
                            }
                            showCity();
                        }
                    }
                    // Cleared before showRows so no row shows a distance from the previous list,
                    // and the walking chain restarts from the first station.
                    walkDistances.clear();
                    showRows();
                    showMarkers();
                    // If a search for the previous list is still running this returns at once; the
                    // chain resumes when that result arrives and is dropped.
                    searchWalking();
                } else {
                    showError(resBean.msg);
                }
            }
        });
    }

    //地图：选中的位置在中间，每个充电站一个标记
    private void showMarkers() {
        BaiduMap baiduMap = mapView.getMap();
        // Removes the previous load's markers and recentres on the picked point without changing
        // zoom.
        baiduMap.clear();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(Constants.pickedLat, Constants.pickedLng)));
        for (Site s : sites) {
            Bundle info = new Bundle();
            // The id is stored as a string to match the SITE_MAP keys read on marker click.
            info.putString("id", s.id + "");
            baiduMap.addOverlay(new MarkerOptions().position(new LatLng(s.lat, s.lng)).title(s.stationName).extraInfo(info));
        }
    }

    private void loadCities() {
        // Lines without exactly five comma-separated fields are skipped; an IOException leaves the
        // list empty or partly filled, and findCity then returns null for missing cities.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("cities.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(",");
                if (parts.length == 5) {
                    cities.add(parts);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The city whose column (0 name, 2 code) has the value, or null.
     */
    private String[] findCity(int column, String value) {
        // Linear scan where the first match wins; a null value never matches, so it returns null.
        for (String[] city : cities) {
            if (city[column].equals(value)) {
                return city;
            }
        }
        return null;
    }

    private void showCity() {
        // An empty or null picked city shows the 选择城市 placeholder.
        city_tv.setText(TextUtils.isEmpty(Constants.pickedCityName) ? "选择城市" : Constants.pickedCityName);
    }

    private void showRows() {
        // Example: a distance of 850 gives 步行850米; a missing key or null value gives an empty
        // text.
        rows.clear();
        for (Site s : sites) {
            Map<String, String> row = new HashMap<>();
            row.put("name", s.stationName);
            Integer distance = walkDistances.get(s.id);
            row.put("distance", distance != null ? "步行" + distance + "米" : "");
            rows.add(row);
        }
        rowAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the walking search for the next station that has no distance yet, unless one runs.
     */
    private void searchWalking() {
        // Returns while a search runs, before routeSearch exists, or once the view is gone.
        if (walkingSite != null || routeSearch == null || getView() == null) {
            return;
        }
        for (Site s : sites) {
            // containsKey rather than get, so stations stored with null (no route) are not
            // retried. Example: three stations answering 1200, null and 600 take three searches
            // and the chain stops.
            if (!walkDistances.containsKey(s.id)) {
                walkingSite = s;
                // Walks from the picked point, not from the user's location.
                routeSearch.walkingSearch(new WalkingRoutePlanOption()
                        .from(PlanNode.withLocation(new LatLng(Constants.pickedLat, Constants.pickedLng)))
                        .to(PlanNode.withLocation(new LatLng(s.lat, s.lng))));
                return;
            }
        }
    }

    //获取充电站的信息，然后打开详情
    private void openStation(Site site) {
        // Asks the server for the station's full detail by its coordinates and id, then opens the
        // detail screen with the parsed Site as siteInfo.
        Map<String, Object> map = new HashMap<>();
        map.put("lat", site.lat);
        map.put("lng", site.lng);
        map.put("id", site.id);
        mHttpUtil.post("/station/getStation", map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resBean) {
                if (resBean.success) {
                    Site s = JSON.parseObject(JSON.toJSONString(resBean.data), Site.class);
                    Intent intent = new Intent(mContext, ChargeStationDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("siteInfo", s);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    showError("获取站点的详细信息失败");
                }
            }
        });
    }

    /**
     * Posted by MainActivity when a city was picked ("CITY_PICKER_DONE").
     */
    public static class CityPickerEvent {
        private String cityName;
        private String tag;

        public CityPickerEvent(String cityName, String tag) {
            this.cityName = cityName;
            this.tag = tag;
        }

        public String getCityName() {
            return cityName;
        }

        public String getTag() {
            return tag;
        }
    }
}
