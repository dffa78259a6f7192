/*
 * Parses the road list. The static builder reads a Response as a JSON array and builds one
 * instance per element, in array order, through the private parser, which reads the id, code, name
 * and first character. A JSONException inside an element becomes a CommonException carrying that
 * element's JSON text, while an element that is not an object gets a generic message instead.
 */
package cn.com.calrera.icar.data;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.http.Response;
import cn.com.calrera.json.JSONArray;
import cn.com.calrera.json.JSONException;
import cn.com.calrera.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Freeway implements Serializable {

	private static final long serialVersionUID = 7207648336293422680L;
	
    /** 道路名称 */
    private String freewayName;
    /** 拼音首字母 */
    private String firstChar;
    /** 系统code */
    private String freewayCode;
    /** ID */
    private Long freewayId;

    public Freeway(JSONObject json) throws CommonException {
        constructJson(json);
    }

    /**
     * The list is presized to the array length and keeps the array's order, so an empty array
     * returns an empty list. The second catch rethrows element errors unchanged, so their
     * record-specific message survives.
     */
    public static List<Freeway> constructFreewayList(Response res) throws CommonException {
        try {
            JSONArray list = res.asJSONArray();
            int size = list.length();
            List<Freeway> freewayList = new ArrayList<Freeway>(size);
            for(int i = 0; i < size; i++) {
                freewayList.add(new Freeway(list.getJSONObject(i)));
            }

            return freewayList;
        } catch (JSONException jsone) {
            throw new CommonException("Error while parse JSON object", jsone);
        } catch (CommonException te) {
            throw te;
        }
    }

    private void constructJson(JSONObject json) throws CommonException {
        try {
        	// A failure on any key aborts the constructor, so no partly filled Freeway is ever
        	// added to the list.
        	freewayId = json.getLong("freewayId");
        	freewayCode = json.getString("freewayCode");
        	freewayName = json.getString("freewayName");
        	firstChar = json.getString("firstChar");
        }catch (JSONException je) {
            throw new CommonException( je.getMessage() + ":" + json.toString(), je);
        }
    }

	public String getFreewayName() {
		return freewayName;
	}

	public void setFreewayName(String freewayName) {
		this.freewayName = freewayName;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public String getFreewayCode() {
		return freewayCode;
	}

	public void setFreewayCode(String freewayCode) {
		this.freewayCode = freewayCode;
	}

	public Long getFreewayId() {
		return freewayId;
	}

	public void setFreewayId(Long freewayId) {
		this.freewayId = freewayId;
	}
}
