/*
 * Response listing hotel key/value options. Three feature checks scan that list for a fixed
 * OptionKey. Each check treats a missing option in its own way, as noted on each, and each needs
 * HotelOption to be non-null.
 */
package com.ctrip.pms.common.api.response;

import java.util.List;

/** 
* @Description PMSAPI GetHotelOptionResponse
*/
public class GetHotelOptionResponse extends BaseResponse {

	public class HotelOption{
		public String OptionKey;
		public String OptionValue;
		public String HotelId;
	}
	
	public List<HotelOption> HotelOption;
	
	/**
	 * 判断选项中是否有脏房功能
	 * @return 没有该选项或其值为T则true，否则false
	 */
	public boolean isOpenDirtyFn(){
		boolean isHaveThis = false;
		int index = 0;
		// There is no break, so if the key appears more than once the last entry decides; a
		// missing key makes the method return true.
		for(int i=0;i<HotelOption.size();i++){
			if("EnableDirtyStatus".equals(HotelOption.get(i).OptionKey)){
				index=i;
				isHaveThis = true;
			}
		}
		if(!isHaveThis) return true;
		else if("T".equals(HotelOption.get(index).OptionValue))
			return true;
		else return false;
	}
	
	/**
	 * 判断选项中是否又锁房功能
	 * @return 有则true，否则false
	 */
	public boolean isOpenLockFn(){
		boolean isOpen = false;
		for(int i=0;i<HotelOption.size();i++){
			// Only the presence of the key counts; OptionValue is never read, so any value, even
			// "F", returns true.
			if("EnableRoomLock".equals(HotelOption.get(i).OptionKey)){
				isOpen = true;
				break;
			}
		}
		return isOpen;
	}
	
	
	public boolean isOpenAirCheckFn(){
		boolean isOpen = false;
		for(int i=0;i<HotelOption.size();i++){
			// Needs both the key and the value "T" on the same entry; a missing key gives false.
			if("EnableSmartAir".equals(HotelOption.get(i).OptionKey) && "T".equals(HotelOption.get(i).OptionValue)){
				isOpen = true;
				break;
			}
		}
		return isOpen;
	}
}
