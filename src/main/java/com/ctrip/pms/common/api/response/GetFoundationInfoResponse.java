/*
 * Response holding reference lists such as guarantee types, payment methods, amount types,
 * channels, card types, spending categories, clock subtypes and room lock attributes, mostly as
 * DictionaryInfo key/value lists. Static helpers look up keys, values and indexes in any such
 * list. Instance methods apply those helpers to the held lists or build filtered and converted
 * copies. On a miss the lookups return -1, 0 or null, as noted on each.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.DictionaryInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
* @Description PMSAPI GetFoundationInfoResponse
*/
public class GetFoundationInfoResponse extends BaseResponse implements Serializable{
	
	/**
	 * Static nested, so entries can be built on their own; getPaymentMethods copies the ID, name
	 * and ActiveStatus of each entry into a DictionaryInfo.
	 */
	public static class PaymentMethod implements Serializable{
		public String PaymentMethodID;
		public String PaymentMethodName;
		public String IsPublic;
		public String Ranking;
		public String DataChange_LastTime;
		public String ActiveStatus;
	}
	
	public ArrayList<DictionaryInfo> GuaTypes;//担保方式,
	/** 已弃用 */
	@Deprecated
	public ArrayList<DictionaryInfo> PaymentMethods;//支付方式
	public ArrayList<DictionaryInfo> AmountTypes;//金额类型
	public ArrayList<DictionaryInfo> Channels;//渠道列表
	public ArrayList<DictionaryInfo> CardTypes;//证件类型
	public ArrayList<DictionaryInfo> PaymentTypes;//预付方式（在线、前台）
	/**
	 * Source for getPaymentMethods, which converts it into DictionaryInfo entries.
	 */
	public ArrayList<PaymentMethod> PaymentMethodList;  //支付方式详细信息
	/**
	 * Filtered by getEnableSpendingCategories on ActiveStatus.
	 */
	public ArrayList<DictionaryInfo> SpendingCategories;  //消费类别
	public ArrayList<DictionaryInfo> ClockSubTypes; //Clock分类
	
	/**
	 * Read by hasLockAttribute through getKeys.
	 */
	public ArrayList<DictionaryInfo> RoomLockAttributes; //住宿属性
		
	
	/**
	 * 判断住宿属性列表中是否有某个属性，有判断其index
	 * @param lockAttribute
	 */
	public int hasLockAttribute(String lockAttribute){
		// RoomLockAttributes must be set before calling, since getKeys walks it. The first Key
		// equal to lockAttribute wins and -1 means absent; for example, keys [A, B] with "B" give
		// 1.
		List<String> attrKey = getKeys(RoomLockAttributes);
		int index = -1;
		for(int i=0;i<attrKey.size();i++){
			if(attrKey.get(i).equals(lockAttribute)){
				index = i;
				break;
			}
		}
		return index;
	}
	

	/**
	 * 将支付方式详细信息转换为字典列表
	 */
	public ArrayList<DictionaryInfo> getPaymentMethods(){		
		// Builds a fresh list in PaymentMethodList order, one entry per method; PaymentMethodList
		// must be non-null.
		ArrayList<DictionaryInfo> p = new ArrayList<DictionaryInfo>();
		for(int i=0;i<this.PaymentMethodList.size();i++){
			DictionaryInfo info = new DictionaryInfo();
			PaymentMethod method = this.PaymentMethodList.get(i);
			info.Key=method.PaymentMethodID;
			info.Value=method.PaymentMethodName;
			info.ActiveStatus=method.ActiveStatus;
			p.add(info);
		}
		return p;
	}
	
	
	/**
	 * Keeps entries whose ActiveStatus is exactly "T", in their original order; every entry needs
	 * a non-null ActiveStatus and the list itself must be set.
	 */
	public ArrayList<DictionaryInfo> getEnableSpendingCategories(){
		ArrayList<DictionaryInfo> temp = new ArrayList<DictionaryInfo>();
		for(int i=0;i<this.SpendingCategories.size();i++){
			if(this.SpendingCategories.get(i).ActiveStatus.equals("T")){
				temp.add(this.SpendingCategories.get(i));
			}
		}
		return temp;
	}
	
	/**
	 * 取所有value值
	 */
	public static List<String> getValues(ArrayList<DictionaryInfo> infos){
		// Copies each Value in order, including nulls, so the output indexes line up with the
		// input list.
		ArrayList<String> types;
		
		types = new ArrayList<String>();
		for(int i=0;i<infos.size();i++){
			String typeString = infos.get(i).Value;
			types.add(typeString);
		}
		
		return types;
	}
	
	/**
	 * 取某个value值的index值，找不到时返回0
	 */
	public static int getValueIndex(ArrayList<DictionaryInfo> infos,String value){
		// Returns the first index whose Value equals the given one and needs a non-null value; a
		// miss returns 0, which looks the same as a match on the first entry.
		for(int i=0;i<infos.size();i++){
			if(value.equals(infos.get(i).Value)) return i;
		}
		return 0;
	}
	
	public static String getValueByKey(ArrayList<DictionaryInfo> infos,String key){	
		String result = null;
		// A null or empty list returns null before any key handling.
		if(infos == null || infos.isEmpty()){
			return null;
		}
		
		// A null key picks the first entry's Value instead of searching.
		if(key == null){
			result = infos.get(0).Value;
		}else {
			// The first entry whose Key equals key wins; with no match, result stays null.
			for(int i=0; i<infos.size(); ++i){
				if(key.equals(infos.get(i).Key)){
					result =  infos.get(i).Value;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 根据index取某个value值
	 * @param infos
	 * @param index
	 */
	public static String getValueByIndex(ArrayList<DictionaryInfo> infos,int index){
		
		// Builds the full value list, then indexes it, so an index outside 0..size-1 throws
		// IndexOutOfBoundsException.
		return GetFoundationInfoResponse.getValues(infos).get(index);
	}
	
	
	/**
	 * 取所有Key值
	 */
	public static List<String> getKeys(ArrayList<DictionaryInfo> infos){
		ArrayList<String> keys;
		
		keys = new ArrayList<String>();
		for(int i=0;i<infos.size();i++){
			String key = infos.get(i).Key;
			keys.add(key);
		}
		
		return keys;
	}
	
	/**
	 * 根据index取key值
	 * @param infos
	 * @param index
	 */
	public static String getKeyByIndex(ArrayList<DictionaryInfo> infos, int index){
		// An index outside 0..size-1 throws IndexOutOfBoundsException from List.get.
		return GetFoundationInfoResponse.getKeys(infos).get(index);
	}

	public static String getKeyByValue(ArrayList<DictionaryInfo> infos, String value){
		// getValueIndex returns 0 on a miss, so an unknown value yields the first entry's Key, and
		// an empty list makes getKeyByIndex throw; for example, [(1,a),(2,b)] with "b" gives "2"
		// and with "z" gives "1".
		int index = getValueIndex(infos,value);
		return GetFoundationInfoResponse.getKeyByIndex(infos, index);
	}
	
	public static int getIndexByKey(ArrayList<DictionaryInfo> infos ,String key){
		// Returns -1 when no Key equals key, so unlike getValueIndex a miss can be told apart from
		// index 0.
		int result = -1;
		for(int i=0; i<infos.size(); ++i){
			String tmp = infos.get(i).Key;
			if(tmp.equals(key)){
				result = i;
				break;
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		// Prints only GuaTypes, PaymentMethods, AmountTypes and Channels; the other lists are left
		// out of the text.
		return "GetFoundationInfoResponse{" +
				"GuaTypes=" + GuaTypes +
				", PaymentMethods=" + PaymentMethods +
				", AmountTypes=" + AmountTypes +
				", Channels=" + Channels +
				'}';
	}
}
