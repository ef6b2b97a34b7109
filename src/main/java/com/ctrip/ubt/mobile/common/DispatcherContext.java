/*
 * Process-wide singleton holding the config service, network and config validity flags, a
 * previous-state value, a header-keyed cache of bodies and a list of messages loaded from the
 * Consumer. Config-backed getters return their defaults until initContextAndConfigURL creates the
 * config service. Sampling decisions compare a persisted random value from 1 to 100 against
 * configured percentages, and the period getters pick intervals by network type. Loaded messages
 * stay in messageList until an ack or cleanMessageList clears them; an ack also passes the ids to
 * the Consumer.
 */
package com.ctrip.ubt.mobile.common;

import android.content.Context;
import android.location.Location;

import com.ctrip.ubt.mobile.Consumer;
import com.ctrip.ubt.mobile.service.ConfigService;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class DispatcherContext {
	
	private volatile static DispatcherContext instance = null;
	private DispatcherContext(){
	}
	/**
	 * Double-checked locking; the volatile field makes the new instance visible to other threads.
	 */
	public static DispatcherContext getInstance(){
		if(instance == null){
			synchronized(DispatcherContext.class){
				if(instance == null){
					instance = new DispatcherContext();
				}
			}
		}
		return instance;
	}
	
	private ConfigService config;
	private boolean configValid = false;
	private boolean netValid = false;
	private int prevState = Constant.Init;
	private Map<Header,List<Body>> cache = new ConcurrentHashMap<Header,List<Body>>();
	private List<Message> messageList = new ArrayList<Message>();

	private volatile Context context = null;
	/**
	 * Only the first call takes effect, and it stores the application context rather than the one
	 * passed in; later calls with another context or URL are ignored.
	 */
	public void initContextAndConfigURL(Context _context, String configURL){
		if(context == null){
			synchronized(DispatcherContext.class){
				if(context == null){
					context = _context.getApplicationContext();
					config = new ConfigService(context, configURL);
				}
			}
		}
	}
	
	public boolean contextInitHasComplete(){
		return context != null;
	}
	

    public boolean addEventDisabled(){
        // Events are disabled only when the config value is exactly "1".
        String disabled = getConfigString("DISABLED", "0");
        return disabled.equals("1");
    }
    
    public boolean switchActionTrack() {
        int config_using_action_track = getConfigInt("T_ACT_TRACK", 0);
        // E.g. with T_ACT_TRACK = 30, stored random values 1 to 30 enable tracking.
        return (getAndUpdateRandomValue() <= config_using_action_track);
    }
    
	public boolean switchTcpToHttp(){
		int configTcpUsage = getConfigInt("USE_TCP", 0);
		// True when the random value exceeds USE_TCP: with USE_TCP = 70, a value of 85 returns
		// true; with the default 0, every value from 1 to 100 does.
		return (getAndUpdateRandomValue() > configTcpUsage);
	}
	
	public int getAndUpdateRandomValue(){
		int randomValue = 0;
		randomValue = getConfigInt("UBT_RANDOM", 0);
		// A stored value outside 1 to 100, including the default 0, makes a new one be drawn and
		// stored.
		if(!(randomValue > 0 && randomValue <= 100)){
			randomValue = genUBTRandom();
		}
		return randomValue;
	}
	
	public int genUBTRandom(){
		// nextInt(100) yields 0 to 99, so adding 1 gives 1 to 100; committing it lets later calls
		// reuse the same value while config is set.
		int random = new Random().nextInt(100) + 1;
		updateConfig("UBT_RANDOM", String.valueOf(random));
		return random;
	}
	
	public Context getContext(){
		return context;
	}
	
	public void updateConfig(String key, String value){
		if(config != null){
			config.commit(key, value);
		}
	}
	
	public String getConfigString(String key,String defVal){
		if(config != null){
			return config.getStringProperty(key, defVal);
		}
		return defVal;
	}
	
	public int getConfigInt(String key, int defVal){
		if(config != null){
			return config.getIntProperty(key, defVal);
		}
		return defVal;
	}
	
	public long getConfigLong(String key, long defVal){
		if(config != null){
			return config.getLongProperty(key, defVal);
		}
		return defVal;
	}
	
	public short getConfigShort(String key, short defVal){
		if(config != null){
			// The int from config is narrowed to short, so values outside the short range wrap.
			int value = config.getIntProperty(key, defVal);
			defVal = (short)value;
		}
		return defVal;
	}
	
	public boolean isValidConfig(){
		return configValid;
	}
	
	public void setConfigValid(boolean flag){
		configValid = flag;
	}
	
	public boolean isValidNet(){
		return netValid;
	}
	
	public void setNetValid(boolean flag){
		netValid = flag;
	}
	
	public int getPrevState(){
		return prevState;
	}
	
	public void setPrevState(int flag){
		prevState = flag;
	}
	
	public void addUBTData(UBTData data){
		// A body joins the list of any equal Header already cached, matched through Header.equals
		// and hashCode.
		List<Body> list = cache.get(data.getHeader());
		if(list == null){
			list = new ArrayList<Body>();
			cache.put(data.getHeader(), list);
		}
		list.add(data.getBody());
	}
	
	public Map<Header,List<Body>> getCache(){
		return cache;
	}
	
	public boolean hasNoData(){
		return messageList.isEmpty();
	}
	
	/**
	 * The header argument is not used; both overloads clear every loaded message before
	 * acknowledging the ids.
	 */
	public void ack(Header header, List<Integer> ids){
		messageList.clear();
		Consumer.getInstance().ack(ids);
	}
	public void ack(List<Integer> ids){
	    messageList.clear();
	    Consumer.getInstance().ack(ids);
    }
	
	public void descard(Header header){
		cache.remove(header);
	}
	
	public void cleanMessageList(){
		messageList.clear();
	}
	
	public List<Message> getMessageList(){
		return messageList;
	}
	
	public boolean loadMessageList(){
		List<Message> loadMessageList = Consumer.getInstance().get();
		// A null or empty result returns false and leaves messageList unchanged; otherwise the
		// results are appended, so repeated loads without an ack accumulate.
		if(loadMessageList == null || loadMessageList.isEmpty()){
			return false;
		}
		messageList.addAll(loadMessageList);
		return true;
	}
	
	//从配置文件取消息发送的时间间隔
	public int getDispathPeriod() {
		// Defaults are 15 s on Wi-Fi, 20 s on 4G, 30 s on 3G and 60 s otherwise; a configured
		// value of 0 or less falls back to 30 s.
		int flag = NetworkUtil.getNetworkType(context);
		int ret = 0;
		if (flag == Constant.NET_TYPE_WIFI.intValue()) {
			ret = getConfigInt("DISPATCH_PERIOD_WIFI", 15 * 1000);
		} else if (flag == Constant.NET_TYPE_4G.intValue()) {
			ret = getConfigInt("DISPATCH_PERIOD_CELLULAR_4G", 20 * 1000);
		} else if (flag == Constant.NET_TYPE_3G.intValue()) {
			ret = getConfigInt("DISPATCH_PERIOD_CELLULAR_3G", 30 * 1000);
		} else {
			ret = getConfigInt("DISPATCH_PERIOD_CELLULAR_2G", 60 * 1000);
		}
		if (ret <= 0){
			ret = 30 * 1000;
		}
		return ret;
	}
	
	public int getConfigPeriod(){
		// Defaults are 1 hour, or 6 hours on other networks; a configured value of 0 or less
		// becomes 6 minutes.
		int flag = NetworkUtil.getNetworkType(context);
		int ret = 0;
		if (flag == Constant.NET_TYPE_WIFI.intValue()) {
			ret = getConfigInt("CONFIG_UPDATEPERIOD_WIFI", 60 * 60 * 1000);
		} else if (flag == Constant.NET_TYPE_4G.intValue()) {
			ret = getConfigInt("CONFIG_UPDATEPERIOD_CELLULAR_4G", 60 * 60 * 1000);
		} else if (flag == Constant.NET_TYPE_3G.intValue()) {
			ret = getConfigInt("CONFIG_UPDATEPERIOD_CELLULAR_3G", 60 * 60 * 1000);
		} else {
			ret = getConfigInt("CONFIG_UPDATEPERIOD_CELLULAR_2G", 6 * 60 * 60 * 1000);
		}
		if (ret <= 0) {
			ret = 6 * 60 * 1000;
		}
		
		return ret;
	}

	
	public short getPriorByType(String type){
		short defaultValue = (short) 4;
		// A type-specific priority of 0 or less falls back to the general MESSAGE_PRIORITY key;
		// both default to 4.
		short prior = getConfigShort("MESSAGE_PRIORITY_" + type, defaultValue);
		if(prior <= 0){
			prior = getConfigShort("MESSAGE_PRIORITY", defaultValue);
		}
		return prior;
	}
	
	public short getPriorByType(String type, short defaultValue){
		short prior = getConfigShort("MESSAGE_PRIORITY_" + type, defaultValue);
		if(prior <= 0){
			prior = getConfigShort("MESSAGE_PRIORITY", defaultValue);
		}
		return prior;
	}
	
	public long getTTLByType(String type){
		// Default TTL of 604800000 ms is 7 days; the type-specific key is tried first, then the
		// general key, as for priority.
		long ttl = 604800000L;
		long res = getConfigLong("MESSAGE_TTL_" + type, ttl);
		if(res <= 0){
			res = getConfigLong("MESSAGE_TTL", ttl);
		}
		return res;
	}
	public String getNetworkName(){
		return NetworkUtil.getNetworkName(context);
	}
	public Location getGPSLocation(){
		return SystemUtil.getGPSLocation(context);
	}
	public boolean isApplicationBroughtToBackground(){
		// Without a context, the app is reported as not in the background.
		if(context == null) {
			return false;
		}
		return SystemUtil.isApplicationBroughtToBackground(context);
	}
	
	public void startLoadConfig(){
		if(config != null){
			config.startLoadConfig();
		}
	}
	
	public void updateConfig(Map<String, String> map){
		if(config != null){
			config.commit(map);
		}
	}
}
