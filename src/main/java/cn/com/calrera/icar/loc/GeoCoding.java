/*
 * Turns coordinates or a place name into an Address by calling a JSON geocoding web service over
 * HTTP GET and mapping its reply. getFromLatLon and getFromLocationName build the query parameter,
 * getGeoCoding fetches the body and parses it into a JSONObject, and getAddress walks the results,
 * filling each Address through parseAddressComponents and parseGeometry. Component types are
 * dispatched through a static map of Handler objects that every instance shares and that is filled
 * once when the class loads. Each failure along the way is logged and comes back as a null list
 * rather than an exception.
 */
package cn.com.calrera.icar.loc;

import android.location.Address;
import android.util.Log;

import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.http.HttpExecutor;
import cn.com.calrera.json.JSONArray;
import cn.com.calrera.json.JSONException;
import cn.com.calrera.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

public class GeoCoding {

    /**
     * Keyed by the first entry of a component's types array. A type with no entry here is skipped,
     * and the empty key catches components whose types array is empty.
     */
    private static Map<String, Handler> mHandlerMap = new HashMap<String, Handler>();
    private static final String TYPE_ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
    private static final String TYPE_COUNTRY = "country";
    private static final String TYPE_LOCALITY = "locality";
    private static final String TYPE_ROUTE = "route";
    private static final String TYPE_DEFAULT = "";
    private static final String TYPE_SUBLOCALITY = "sublocality";
    static {
        // Does nothing, so a component without a type only reaches the address lines.
        mHandlerMap.put(TYPE_DEFAULT, new Handler() {
            @Override
            public void setType(final String long_name, final String short_name,
                    final Address address) {
            }
        });
        mHandlerMap.put(TYPE_ROUTE, new Handler() {
            @Override
            public void setType(final String long_name, final String short_name,
                    final Address address) {
                // 路由
                address.setThoroughfare(long_name);
            }
        });
        mHandlerMap.put(TYPE_SUBLOCALITY, new Handler() {

            @Override
            public void setType(final String long_name, final String short_name,
                    final Address address) {
                // 子市镇级别
                address.setSubLocality(long_name);
            }
        });
        mHandlerMap.put(TYPE_LOCALITY, new Handler() {

            @Override
            public void setType(final String long_name, final String short_name,
                    final Address address) {
                // 市镇级别
                address.setLocality(long_name);
            }
        });
        mHandlerMap.put(TYPE_ADMINISTRATIVE_AREA_LEVEL_1, new Handler() {
            @Override
            public void setType(String long_name, String short_name, Address address) {
                // 省级别
                address.setAdminArea(long_name);
            }

        });
        // Unlike the other handlers, this one also uses short_name, storing it as the country
        // code.
        mHandlerMap.put(TYPE_COUNTRY, new Handler() {

            @Override
            public void setType(final String long_name, final String short_name,
                    final Address address) {
                // 国家
                // ISO_3166-1
                address.setCountryCode(short_name);
                address.setCountryName(long_name);
            }
        });
    }

    /**
     * Replaced through setMaxResults; it bounds how many entries of the results array getAddress
     * scans.
     */
    private int mMaxResults = 10;
    /**
     * Returns null for a null reply, for a status other than OK (case ignored) and for any
     * JSONException, so callers cannot tell these apart. Otherwise the list holds at most one
     * Address: the first result whose geometry has numeric lat and lng, because the loop breaks
     * after adding it. If no result qualifies, the list is empty.
     */
    private List<Address> getAddress(JSONObject result) {
        List<Address> listResult = null;
        if (result == null) {
            return listResult;
        }
        try {
            final String status = result.getString("status");
            if (!"OK".equalsIgnoreCase(status)) {
                return listResult;
            }
            listResult = new ArrayList<Address>();
            final JSONArray resultArray = result.getJSONArray("results");
            // Scans indices 0 through mMaxResults inclusive, so with a limit of 1 up to two
            // results are tried.
            for (int i = 0; i < resultArray.length() && i <= mMaxResults; i++) {
                JSONObject addressObj = resultArray.getJSONObject(i);
                // A fresh Address for each result, so fields filled from a result that is then
                // skipped don't carry into the next one.
                Address address = new Address(Locale.CHINA);
                // address_components
                JSONArray addressComponents = addressObj.optJSONArray("address_components");
                parseAddressComponents(addressComponents, address);

                // getJSONObject throws when geometry is missing, which ends the whole parse
                // through the catch below with a null list, not just this result.
                JSONObject geometryJson = addressObj.getJSONObject("geometry");
                if (parseGeometry(geometryJson, address)) {
                    // 设置地址信息
                    // The formatted address stands in only where no route has set the street.
                    if (address.getThoroughfare() == null)
                        address.setThoroughfare(addressObj.optString("formatted_address"));
                    // 设置类型
                    address.setFeatureName(addressObj.optJSONArray("types").optString(0));
                    listResult.add(address);

                    break;
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Drops any addresses already collected, so a parse error yields null rather than a
            // partial list.
            listResult = null;
        }
        return listResult;
    }

    /**
     * The caller's param is placed into the query as is, so it must already be URL-encoded. The
     * reply language is fixed to zh-CN.
     */
    private JSONObject getGeoCoding(String param)
            throws IllegalStateException, IOException, Exception {

        String url = String
                .format("http://ditu.google.cn/maps/api/geocode/json?%s&sensor=false&language=zh-CN",
                        param);

        HttpGet get = new HttpGet(url);


        HttpExecutor<JSONObject> executor = new HttpExecutor<JSONObject>(get) {
            @Override
            protected JSONObject onSuccess(InputStream content) {
                try {
                    // Lines are joined without separators, which leaves a JSON body intact. A body
                    // that isn't valid JSON returns null here instead of throwing.
                    InputStreamReader reader = new InputStreamReader(content);
                    BufferedReader br = new BufferedReader(reader);
                    StringBuffer sb = new StringBuffer();
                    String readLine = br.readLine();
                    while (readLine != null) {
                        sb.append(readLine);
                        readLine = br.readLine();

                    }
                    String result = sb.toString();
                    if (CarApp.DEBUG)
                        Log.d("CALRERA_ICAR", result);
                    return new JSONObject(result);

                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }
            }
        };
        return executor.execute();
    }

    /**
     * Uses the URLEncoder overload that takes no charset. Any exception, including one from the
     * request, is logged and gives null.
     */
    private JSONObject getGeoCodingByAddress(String addr) {
        JSONObject result = null;
        try {

            String address = URLEncoder.encode(addr);

            String param = "address=" + address;
            result = getGeoCoding(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private JSONObject getGeoCodingByLatLon(final double lat, final double lon) {
        JSONObject result = null;
        try {

            // Doubles are joined in their Java text form, so 31.2 and 121.5 give
            // latlng=31.2,121.5.
            String param = "latlng=" + lat + "," + lon;
            result = getGeoCoding(param);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    abstract static class Handler {
        public abstract void setType(String long_name, String short_name, Address address);
    }

    /**
     * Each component's long_name is stored as address line i whether or not a handler matched, so
     * the lines keep the reply's order. optString gives an empty string where long_name is
     * missing.
     */
    private void parseAddressComponents(JSONArray array, Address address) throws JSONException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            JSONArray typeArray = object.optJSONArray("types");
            if (typeArray != null) {
                String type = typeArray.optString(0, TYPE_DEFAULT);
                Handler handle = mHandlerMap.get(type);
                if (handle != null) {
                    String longName = object.optString("long_name");
                    String shortName = object.optString("short_name");
                    handle.setType(longName, shortName, address);

                }
            }
            address.setAddressLine(i, object.optString("long_name"));
        }
    }

    /**
     * Returns false when geometry is null, or when lat or lng is absent or not numeric, since
     * optDouble yields NaN then. A missing location object throws instead.
     */
    private boolean parseGeometry(JSONObject object, Address address) throws JSONException {
        if (object == null) {
            return false;
        }
        // 位置信息
        JSONObject locationJSON = object.getJSONObject("location");
        double lat = locationJSON.optDouble("lat");
        double lng = locationJSON.optDouble("lng");
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return false;
        }
        address.setLatitude(lat);
        address.setLongitude(lng);
        return true;
    }

    /**
     * The result comes only from the web reply, and a failed request or parse shows up as a null
     * return.
     */
    public List<Address> getFromLatLon(double latitude, double longitude) throws IOException {

        JSONObject json = getGeoCodingByLatLon(latitude, longitude);
        return getAddress(json);

    }

    public List<Address> getFromLocationName(String locationName) throws IOException {
        JSONObject json = getGeoCodingByAddress(locationName);
        return getAddress(json);
    }

    /**
     * Values of zero or below are stored as given, which leaves only index 0 to be scanned.
     * LocationService calls this only for positive counts.
     */
    public void setMaxResults(int maxResult) {
        this.mMaxResults = maxResult;
    }

}
