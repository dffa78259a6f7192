/*
 * Feeds Response and the data constructors text that is not the JSON they expect, and requires
 * each call to throw CommonException. fails() passes only on that exception and calls fail() if
 * the call returns. The file also checks DateFormatter on a valid time, and that Traffic keeps a
 * null creation time for one that cannot be parsed.
 */
package cn.com.calrera.icar.data;

import static org.junit.Assert.*;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.http.Response;
import cn.com.calrera.icar.util.DateFormatter;
import cn.com.calrera.json.JSONObject;

import java.util.GregorianCalendar;

import org.junit.Test;

/** Answers that are not the JSON asked for end in CommonException; times parse or give null. */
public class MalformedJsonTest extends AppTest {

	interface Call {
		void run() throws Exception;
	}

	/**
	 * Any other exception escapes and errors the test, so only CommonException counts as the
	 * expected failure.
	 */
	static void fails(Call call) throws Exception {
		try {
			call.run();
		} catch (CommonException e) {
			return;
		}
		fail();
	}

	@Test
	public void malformedJsonThrowsCommonException() throws Exception {
		fails(() -> new Response("<html>").asJSONArray());
		fails(() -> new Response("{}").asJSONArray());
		fails(() -> new Response("[]").asJSONObject());
		// One object holding only cityId and brandId, which every list constructor below must
		// reject.
		Response partial = new Response("[{\"cityId\":1,\"brandId\":2}]");
		fails(() -> CityInfo.constructCities(partial));
		fails(() -> Traffic.constructTrafficList(partial));
		fails(() -> Freeway.constructFreewayList(partial));
		fails(() -> BrandSearchInfo.constructBrandSearchInfoList(partial));
		fails(() -> HotCarModelInfo.constructHotCarModelList(partial));
		// A number where a report object is expected.
		fails(() -> Traffic.constructTrafficList(new Response("[1]")));
		// brandId given as a non-numeric string.
		fails(() -> new BrandInfo(new JSONObject("{\"brandId\":\"x\"}")));
		fails(() -> BrandDealerResult.constructBrandDealerResult(new Response(
				"{\"currentPage\":1,\"isEnd\":true,\"totalPage\":1,\"dealerList\":[{\"dealerId\":3}]}")));
	}

	@Test
	public void dateParsesOrGivesNull() throws Exception {
		// GregorianCalendar months start at 0, so 4 is May, matching "05".
		assertEquals(new GregorianCalendar(2012, 4, 6, 7, 8).getTime(),
				DateFormatter.parseDate("2012-05-06 07:08", "yyyy-MM-dd HH:mm"));
		Traffic t = new Traffic(new JSONObject("{\"cityId\":1,\"createdAt\":\"soon\",\"freewayId\":0,"
				+ "\"issueFrom\":\"\",\"issueText\":\"\",\"issueType\":\"\",\"originalPic\":\"\",\"profilePic\":\"\",\"trafficId\":1}"));
		// createdAt "soon" does not parse, yet the Traffic is still built, with a null time.
		assertNull(t.getCreatedAt());
	}
}
