/*
 * Estimates the current position from the serving cell tower. getMyPosition uses getPostParam,
 * which reads the cell location and network operator from the TelephonyManager and builds a GSM or
 * CDMA JSON request body. The body is POSTed to a web location service, and getCityInfo maps the
 * reply's location and address into an Address. Any failure, from an unsupported phone type to a
 * malformed reply, yields null.
 */
package cn.com.calrera.icar.loc;

import android.location.Address;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.com.calrera.icar.http.HttpExecutor;
import cn.com.calrera.json.JSONArray;
import cn.com.calrera.json.JSONException;
import cn.com.calrera.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class Geolocation {
    
    /**
     * Supplied by the caller; each call of getMyPosition reads fresh cell data from it.
     */
    private TelephonyManager mTelephonyManager = null;

    public Geolocation(TelephonyManager manager) {
        mTelephonyManager = manager;
    };
    

    /**
     * The CDMA base station, network and system ids fill the same fields that the GSM body uses
     * for cell id, area code and network code. A cast or parse failure is logged and returns null.
     */
    private JSONObject createCdmaSendData(CellLocation cellLocation, String operator) {
        try {
            CdmaCellLocation location = (CdmaCellLocation) cellLocation;
            int cellId = location.getBaseStationId();
            int systemId = location.getSystemId();
            int networkId = location.getNetworkId();
            // Takes the country code from the first three characters of the operator string, so
            // 12345 gives 123.
            int mcc = Integer.valueOf(operator.substring(0, 3));
            JSONObject data = new JSONObject();
            data.put("version", "1.1.0");
            data.put("host", "maps.google.com");
            data.put("address_language", "zh_CN");
            data.put("request_address", true);
            data.put("radio_type", "cdma");
            JSONArray towers = new JSONArray();
            JSONObject cdmaDetail = new JSONObject();
            cdmaDetail.put("cell_id", cellId);
            cdmaDetail.put("location_area_code", networkId);
            cdmaDetail.put("mobile_country_code", mcc);
            cdmaDetail.put("mobile_network_code", systemId);
            towers.put(cdmaDetail);
            data.put("cell_towers", towers);
            return data;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * The cast fails unless the cell location really is a GsmCellLocation. That failure, like a
     * non-numeric operator, returns null without logging.
     */
    private JSONObject createGsmSendData(CellLocation cellLocation, String operator) {
        try {
            GsmCellLocation location = (GsmCellLocation) cellLocation;
            
            int cellId = location.getCid();
            int locationCode = location.getLac();
            int mcc = Integer.valueOf(operator.substring(0,3));
            // The network code is characters 3 and 4 only, so an operator string of 123456 gives
            // mcc 123 and mnc 45. getPostParam guarantees at least five characters.
            int mnc = Integer.valueOf(operator.substring(3, 5));
            
            JSONObject data = new JSONObject();
            data.put("version", "1.1.0");
            data.put("host", "ditu.google.cn");
            data.put("address_language", "zh_CN");
            data.put("request_address", true);
            data.put("radio_type", "gsm");
            JSONArray towers = new JSONArray();
            JSONObject gsmDetail = new JSONObject();
            gsmDetail.put("cell_id", cellId);
            gsmDetail.put("location_area_code", locationCode);
            gsmDetail.put("mobile_country_code", mcc);
            gsmDetail.put("mobile_network_code", mnc);
            towers.put(gsmDetail);
            data.put("cell_towers", towers);
            return data;
        } catch (Exception e) {
            return null;
        }
        

    }
    

    /**
     * latitude, longitude and address.city are required: if one is missing, the JSONException
     * branch returns null. country and country_code are read with optString, so absent ones become
     * empty strings.
     */
    private Address getCityInfo(JSONObject json) {
        Address address = null;
        try {
            address = new Address(Locale.CHINA);
            JSONObject location = json.getJSONObject("location");
            JSONObject addressObj = location.getJSONObject("address");
            
            // 纬度
            double latitude = location.getDouble("latitude");
            address.setLatitude(latitude);
            
            // 经度
            double longitude = location.getDouble("longitude");
            address.setLongitude(longitude);
            
            String cityName = addressObj.getString("city");
            address.setLocality(cityName);
            
            String countryName = addressObj.optString("country");
            address.setCountryName(countryName);
            
            String countryCode = addressObj.optString("country_code");
            address.setCountryCode(countryCode);
      
            return address;
        } catch (JSONException e) {
            e.printStackTrace();
            address = null;
        }
        return address;
        
    }
    
    /**
     * Returns null when there is no cell location, no operator, or an operator shorter than five
     * characters, and also for phone types other than GSM and CDMA.
     */
    private JSONObject getPostParam() throws Exception {
        JSONObject param = null;
        CellLocation location = mTelephonyManager.getCellLocation();
        String operator = mTelephonyManager.getNetworkOperator();
        if (location == null || operator == null || operator.length() < 5) {
            return param;
        }
        if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            param = createGsmSendData(location, operator);
        } else if(mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            param = createCdmaSendData(location, operator);
        }
        return param;
        
    }
    
    public Address getMyPosition() {
        try {   
            
            JSONObject param = getPostParam();
            if (param == null) {
                return null;
            }
            HttpPost post = new HttpPost("http://www.google.com/loc/json");
            StringEntity entity = new StringEntity(param.toString());
            post.setEntity(entity);
            // Runs through execute and returns its result directly. The reply body is read line by
            // line, joined, parsed and handed to getCityInfo.
            HttpExecutor<Address> executor = new HttpExecutor<Address>(post) {
                
                @Override
                protected Address onSuccess(InputStream content) {
                    try {
                        InputStreamReader reader = new InputStreamReader(content);
                        BufferedReader br = new BufferedReader(reader);
                        StringBuffer sb = new StringBuffer();
                        String readLine = br.readLine();
                        while (readLine != null) {
                            sb.append(readLine);
                            readLine = br.readLine();
                            
                        }
                        String result = sb.toString();
                        JSONObject json = new JSONObject(result);
                        return getCityInfo(json);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            };
            
            
            // Exceptions from building the entity or sending the request end in the catch below
            // and give null.
            return executor.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
