/*
 * Loads a province, city and area hierarchy from the asset area1.json and flattens it into static
 * arrays, lists and maps that other code reads directly. loadAreaData reads the file and parses it
 * with fastjson into an AddressModel. buildAreaIndex then walks the provinces, their cities and
 * each city's areas in one nested pass. These tables are shared static state filled by that pass,
 * so they stay empty until loadAreaData has run.
 */
package common.util;

import com.alibaba.fastjson.JSON;
import android.content.Context;

import cn.jallano.sidepurchase.wheel.models.AddressModel;
import cn.jallano.sidepurchase.wheel.models.Area;
import cn.jallano.sidepurchase.wheel.models.City;
import cn.jallano.sidepurchase.wheel.models.Province;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaDataLoader {
        public static String[] provinceNames;//省份名字列表
        public static String selectedProvince;
        public static String selectedCity;
        public static String selectedArea;
        public static List<String> provinceList = new ArrayList<String>();//省份名列表
        public static Map<String, String> provinceIdMap = new HashMap<String, String>();//省份名和省份Id的映射
    public static List<String> cityList = new ArrayList<String>();//城市名列表
        public static Map<String, String> cityIdMap = new HashMap<String, String>();//城市名和城市Id的映射
        public static List<String> areaList = new ArrayList<String>();//区名列表
        public static Map<String, String> areaIdMap = new HashMap<String, String>();//区名和区Id的映射
    public static Map<String, String[]> cityNamesByProvince = new HashMap<String, String[]>();//某个省下所有城市的名字
    public static Map<String, String[]> areaNamesByCity = new HashMap<String, String[]>();//某市下所有区域的名字
    public static Map<String, String[]> cityIdsByProvince = new HashMap<String, String[]>();
    public static Map<String, String[]> areaIdsByCity = new HashMap<String, String[]>();

    public static void loadAreaData(Context context) {
        // The whole asset is read into one buffer sized by available() and decoded as UTF-8. Any
        // failure, including a parse error, is only printed, so the tables stay empty or partly
        // filled.
        try (InputStream fileInputStream = context.getAssets().open("area1.json")) {
            int lenght = fileInputStream.available();
            byte[] buffer = new byte[lenght];
            fileInputStream.read(buffer);
            String address = new String(buffer, "UTF-8");

            AddressModel addresses = JSON.parseObject(address, AddressModel.class);

            buildAreaIndex(addresses);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void buildAreaIndex(AddressModel addresses) {
        List<Province> provinces = addresses.data;
        // provinceNames keeps file order, so index i here matches index i of provinces.
        provinceNames = new String[provinces.size()];
        for(int i=0;i<provinces.size();i++) {
            String provinceName = provinces.get(i).name;
            String provinceId = provinces.get(i).id;
            provinceNames[i] = provinceName;
            provinceList.add(provinceName);
            provinceIdMap.put(provinceName, provinceId);

            List<City> cities = addresses.data.get(i).child;
            String[] cityNames = new String[cities.size()];
            for (int j = 0; j < cities.size(); j++) {
                String cityName = cities.get(j).name;
                String cityId = cities.get(j).id;
                cityNames[j] = cityName;
                cityList.add(cityName);
                // Names map to ids, so a city name repeated under two provinces keeps only the id
                // of the one met last. Entries with a null name or id stay in the lists but are
                // left out of the map.
                if (cityName != null && cityId != null) {
                    cityIdMap.put(cityName, cityId);
                }

                List<Area> areas = cities.get(j).child;
                String[] areaNames = new String[areas.size()];
                for (int k = 0; k < areas.size(); k++) {
                    String areaName = areas.get(k).name;
                    areaNames[k] = areaName;
                    areaList.add(areaName);
                    String areaId = areas.get(k).id;
                    if (areaName != null && areaId != null) {
                        areaIdMap.put(areaName, areaId);
                    }
                }
                // Area arrays are keyed by the city's name, so the same collision rule applies:
                // for two cities both named X, areaNamesByCity holds only the areas of the later
                // X.
                areaNamesByCity.put(cityName, areaNames);
            }
            cityNamesByProvince.put(provinceName, cityNames);
        }
    }
}
