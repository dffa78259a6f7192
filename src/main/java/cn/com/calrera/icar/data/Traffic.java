/*
 * Parses traffic reports from a JSON array in a Response, one instance per element, in array
 * order. Each report's private parser reads ids for the report, city and road, the text fields and
 * two picture strings. It also reads a creation time, parsed from text by DateFormatter with a
 * pattern that stops at minutes. A JSONException from any field becomes a CommonException carrying
 * the element's JSON text.
 */
package cn.com.calrera.icar.data;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.http.Response;
import cn.com.calrera.icar.util.DateFormatter;
import cn.com.calrera.json.JSONArray;
import cn.com.calrera.json.JSONException;
import cn.com.calrera.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Traffic implements Serializable {
	private static final long serialVersionUID = 7350793742253296770L;
	
	/**
	 * Request-type codes 0 and 1, kept as public static ints; no method in this class reads them.
	 */
	public static int REQUEST_TYPE_LATEST = 0;
	public static int REQUEST_TYPE_ALL_DAY = 1;
	
	private Long trafficId;
	private String issueFrom;
	private Date createdAt;
	private String issueText;
	private String issueType;
	private Long cityId;
	private String profilePic;
	private String originalPic;
	private Long freewayId;
	
	/**
	 * Leaves all fields null, for callers that fill a report through setters.
	 */
	public Traffic(){
	}
	
	public Traffic(JSONObject json) throws CommonException {
        constructJson(json);
    }
	
	/**
	 * The list is presized to the array length, so an empty array gives an empty list. A
	 * non-object element is rewrapped with a generic message. A CommonException raised while
	 * parsing an element is rethrown unchanged.
	 */
	public static List<Traffic> constructTrafficList(Response res) throws CommonException {
        try {
            JSONArray list = res.asJSONArray();
            int size = list.length();
            List<Traffic> trafficList = new ArrayList<Traffic>(size);
            for(int i = 0; i < size; i++) {
            	trafficList.add(new Traffic(list.getJSONObject(i)));
            }

            return trafficList;
        } catch (JSONException jsone) {
            throw new CommonException("Error while parse JSON object", jsone);
        } catch (CommonException te) {
            throw te;
        }
    }

    private void constructJson(JSONObject json) throws CommonException {
        try {
        	cityId = json.getLong("cityId");
        	// The text must follow the pattern given here, which ends at minutes.
        	// DateFormatter.parseDate, not this parser, decides what a non-matching string
        	// produces.
        	createdAt = DateFormatter.parseDate(json.getString("createdAt"), "yyyy-MM-dd HH:mm");
        	freewayId = json.getLong("freewayId");
        	issueFrom = json.getString("issueFrom");
        	issueText = json.getString("issueText");
        	issueType = json.getString("issueType");
        	originalPic = json.getString("originalPic");
        	profilePic = json.getString("profilePic");
        	// The report id is read last, so an error in any earlier key is reported before the id
        	// is ever checked.
        	trafficId = json.getLong("trafficId");
        }catch (JSONException je) {
            throw new CommonException( je.getMessage() + ":" + json.toString(), je);
        }
    }

	public Long getTrafficId() {
		return trafficId;
	}

	public void setTrafficId(Long trafficId) {
		this.trafficId = trafficId;
	}

	public String getIssueFrom() {
		return issueFrom;
	}

	public void setIssueFrom(String issueFrom) {
		this.issueFrom = issueFrom;
	}

	/**
	 * Returns the stored Date object itself, so a caller that changes it also changes this report.
	 */
	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getIssueText() {
		return issueText;
	}

	public void setIssueText(String issueText) {
		this.issueText = issueText;
	}

	public String getIssueType() {
		return issueType;
	}

	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}

	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}

	public String getOriginalPic() {
		return originalPic;
	}

	public void setOriginalPic(String originalPic) {
		this.originalPic = originalPic;
	}

	public Long getFreewayId() {
		return freewayId;
	}

	public void setFreewayId(Long freewayId) {
		this.freewayId = freewayId;
	}
	
}
