/*
 * Turns a JSON deduction request into a DeductionMethod, mapping each "code" string to a constant
 * of ServiceType, CouponType or PriceType. parseDeductionMethod reads the scalar fields first,
 * then resolves codes by scanning the constant list that getEnumList builds for each enum. Codes
 * with no matching constant are dropped without error. main runs the same code lookup on
 * ServiceType alone.
 */
package net.sylelin.emmabridge.billing.util;

import java.util.ArrayList;
import java.util.List;

import net.sylelin.emmabridge.billing.domain.common.DeductionMethod;
import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.PriceType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enum 공통 유틸
 */
public class EnumUtil {

	/**
	 * 차감요청정보 파싱.
	 * @param jsonString - 컬럼명<br>
	 * groupId, userKey, userCouponKey, reqCount, serviceType, couponTypeList, priceTypeList
	 * @return
	 */
	public synchronized static DeductionMethod parseDeductionMethod(String jsonString) throws JSONException {
		DeductionMethod dm = new DeductionMethod();
		
		JSONObject jsonObj = new JSONObject(jsonString);
		String groupId = jsonObj.getString("groupId");
		String userKey = jsonObj.getString("userKey");
		// get throws JSONException when the key is absent, while an explicit JSON null leaves
		// userCouponKey null.
		Object userCouponKeyObj = jsonObj.get("userCouponKey");
		Long userCouponKey = null;

		if (userCouponKeyObj != JSONObject.NULL) {
			// Small numbers parse as Integer and are widened to Long; any other non-null value is
			// cast to Long, so a string here throws ClassCastException.
			if (userCouponKeyObj instanceof Integer) {
				userCouponKey = new Long((Integer)userCouponKeyObj);
			} else {
				userCouponKey = (Long)userCouponKeyObj;
			}
		}
		
		Object reqCountObj = jsonObj.get("reqCount");
		Integer reqCount = null;
		if (reqCountObj != JSONObject.NULL)
			reqCount = (Integer)reqCountObj;
		
		// serviceType must be a nested JSON object carrying a "code" string.
		JSONObject serviceTypeObj = (JSONObject)jsonObj.get("serviceType");
		String stString = serviceTypeObj.getString("code");
		ServiceType serviceType = null;
		
		// Linear search over the constants; serviceType stays null when no constant's code equals
		// stString.
		List<ServiceType> stList = EnumUtil.getEnumList(ServiceType.class);
		int stSize = stList.size();
		for (int i = 0; i < stSize; i++) {
			ServiceType st = stList.get(i);
			if (st.getCode().equals(stString) == true) {
				serviceType = st;
				break;
			}
		}
		
		dm.setGroupId(groupId);
		dm.setUserKey(userKey);
		dm.setUserCouponKey(userCouponKey);
		dm.setServiceType(serviceType);
		dm.setReqCount(reqCount);
		
		JSONArray ctArray = jsonObj.getJSONArray("couponTypeList");
		JSONArray ptArray = jsonObj.getJSONArray("priceTypeList");

		int ctArraySize = ctArray.length();
		// Each element's code is matched against the CouponType constants and the first match is
		// added. An element with no match adds nothing, so [{"code":"X"}] with no constant coded
		// "X" leaves the list untouched.
		for (int i = 0; i < ctArraySize; i++) {
			JSONObject obj = (JSONObject)ctArray.get(i);
			String code = obj.getString("code");

			List<CouponType> list = getEnumList(CouponType.class);
			int size = list.size();
			for (int j = 0; j < size; j++) {
				CouponType ct = list.get(j);
				System.out.println(ct.getCode() + ":" + ct + ":" + code);
				if (ct.getCode().equals(code) == true) {
					dm.addCouponTypeList(ct);
					break;
				}
			}
		}

		// Same lookup as the coupon loop, here against the PriceType constants.
		int ptArraySize = ptArray.length();		
		for (int i = 0; i < ptArraySize; i++) {
			JSONObject obj = (JSONObject)ptArray.get(i);
			String code = obj.getString("code");

			List<PriceType> list = getEnumList(PriceType.class);
			int size = list.size();
			for (int j = 0; j < size; j++) {
				PriceType pt = list.get(j);
				System.out.println(pt.getCode() + ":" + pt + ":" + code);
				if (pt.getCode().equals(code) == true) {
					dm.addPriceTypeList(pt);
					break;
				}
			}
		}
		
		return dm;
	}
	
	/**
	 * 해당 Enum 에 해당하는 List<E> 가져오기
	 * @param <T>
	 * @param enumType
	 * @return
	 */
	public static<T extends Enum<T>> List<T> getEnumList(Class<T> enumType) {
		List<T> list = new ArrayList<T>();
		// Constants come back in declaration order, so the returned list keeps that order.
		T[] s = enumType.getEnumConstants();
		int sSize = s.length;
		for (int i = 0; i < sSize; i++) {
			String enumStr = s[i].toString();
			// valueOf looks the constant up by name, so this needs toString to return the
			// constant's declared name.
			T e = Enum.valueOf(enumType, enumStr);
			list.add(e);
		}
        
		return list;
	}
	
	/**
	 * Prints the ServiceType whose code is "01", or nothing if no constant has that code.
	 */
	public static void main(String[] args) {
		List<ServiceType> list = EnumUtil.getEnumList(ServiceType.class);
		
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ServiceType st = list.get(i);
			if (st.getCode().equals("01") == true) {
				System.out.println(st);
				break;
			}
		}
	}
}
