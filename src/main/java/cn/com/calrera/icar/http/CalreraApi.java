/*
 * Static facade that builds service URLs from one base URL, sends them through a single shared
 * HttpImpl, and turns each Response into data objects with the data classes' construct helpers.
 * Lookups keyed by path (cities, freeways, brands, hot models) go through get. Traffic and dealer
 * queries send form parameters by POST. Every method uses the same client, so a header set through
 * setRequestHeader applies to all later calls.
 */
package cn.com.calrera.icar.http;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.data.BrandDealerResult;
import cn.com.calrera.icar.data.BrandInfo;
import cn.com.calrera.icar.data.BrandSearchInfo;
import cn.com.calrera.icar.data.CityInfo;
import cn.com.calrera.icar.data.Freeway;
import cn.com.calrera.icar.data.HotCarModelInfo;
import cn.com.calrera.icar.data.Traffic;

import java.util.ArrayList;
import java.util.List;

public class CalreraApi {

    /**
     * Shared by every method here; headers set on it stay for all following requests.
     */
    private static HttpImpl http;

    private static String baseUrl = "http://api.example:8080/service/";

    static {
        http = new HttpImpl();
        // Runs once at class load, so the version header is present before the first request.
        http.setRequestHeader("X-icar-Client-Version",
                "1.0");
    }

    /**
     * Not instantiable; all access goes through the static methods.
     */
    private CalreraApi() {

    }

    public static void setRequestHeader(String name, String value) {
        http.setRequestHeader(name, value);
    }

    public static List<CityInfo> getCities() throws CommonException {
        String url = baseUrl + "city/search.json";
        return CityInfo.constructCities(get(url, null));
    }

    /**
     * 根据城市id查询路况信息
     * 
     * @param cityId
     * @param requestType
     */
    public static List<Traffic> findTrafficByCity(Integer cityId, Integer requestType)
            throws CommonException {
        List<PostParameter> params = new ArrayList<PostParameter>(3);
        // cityId and requestType are dereferenced with toString, so a null argument throws
        // NullPointerException before any request; addParameterToList only filters null strings.
        addParameterToList(params, "cityId", cityId.toString());
        addParameterToList(params, "requestType", requestType.toString());
        String url = baseUrl + "traffic/trafficList.json";
        return Traffic.constructTrafficList(http.post(url,
                params.toArray(new PostParameter[params.size()])));
    }

    /**
     * 根据高速公路id查询路况信息
     * 
     * @param freewayId
     * @param requestType
     */
    public static List<Traffic> findTrafficByFreeway(Long freewayId, Integer requestType)
            throws CommonException {
        List<PostParameter> params = new ArrayList<PostParameter>(3);
        // Same endpoint as the city lookup, told apart only by sending freewayId instead of
        // cityId.
        addParameterToList(params, "freewayId", freewayId.toString());
        addParameterToList(params, "requestType", requestType.toString());
        String url = baseUrl + "traffic/trafficList.json";
        return Traffic.constructTrafficList(http.post(url,
                params.toArray(new PostParameter[params.size()])));
    }

    /**
     * 根据城市id查询高速公路
     * 
     * @param cityId
     */
    public static List<Freeway> getFreewayByCity(Integer cityId) throws CommonException {
        // The id becomes a path segment, e.g. cityId 21 gives baseUrl + "traffic/21/freeway.json".
        String url = baseUrl + "traffic/" + cityId.toString() + "/freeway.json";
        return Freeway.constructFreewayList(get(url, null));
    }

    public static List<BrandSearchInfo> getBrandSearchList() throws CommonException {
        String url = baseUrl + "carsource/brands.json";
        return BrandSearchInfo.constructBrandSearchInfoList(get(url, null));
    }

    public static BrandInfo getBrandInfo(Long brandId) throws CommonException {
        String url = baseUrl + "carsource/" + brandId.toString() + "/brand.json";
        // The response is read as a single JSON object, not a list, and handed to the BrandInfo
        // constructor.
        return new BrandInfo(get(url, null).asJSONObject());
    }

    public static List<HotCarModelInfo> findHotCarModelByBrand(Long brandId)
            throws CommonException {
        String url = baseUrl + "carsource/" + brandId.toString() + "/modelList.json";
        return HotCarModelInfo.constructHotCarModelList(get(url, null));
    }

    public static BrandDealerResult findBrandDealerByCity(Long referenceId, Long brandId,
            Integer page) throws CommonException {
        List<PostParameter> params = new ArrayList<PostParameter>(4);
        // All three values are sent as form fields; page is passed through as given, with no range
        // check.
        addParameterToList(params, "referenceId", referenceId.toString());
        addParameterToList(params, "brandId", brandId.toString());
        addParameterToList(params, "page", page.toString());
        String url = baseUrl + "carsource/brandDealer.json";
        return BrandDealerResult.constructBrandDealerResult(http.post(url,
                params.toArray(new PostParameter[params.size()])));
    }

    protected static Response get(String url, PostParameter[] params) throws CommonException {
        // A null or empty array leaves the url unchanged; every caller in this class passes null.
        if (params != null && params.length > 0) {
            String encodedParams = HttpImpl.encodeParameters(params);
            // The encoded parameters are appended after an ampersand.
            url = url + "&" + encodedParams;
        }
        return http.get(url);
    }

    private static void addParameterToList(List<PostParameter> params, String paramName,
            String paramValue) {
        // Null values are dropped, so the request carries only the fields that have values.
        if (paramValue != null) {
            params.add(new PostParameter(paramName, paramValue));
        }
    }
}
