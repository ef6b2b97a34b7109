/*
 * Keeps, in one process-wide instance, the set of guest identity records gathered while scanning
 * or adding clients. It also holds two int codes saying where the scan started and where the data
 * came from. Records go in through addClientInfo and come out as fresh ArrayList copies, either
 * all of them or filtered by the isLocalScan flag, which splits scanned entries from those chosen
 * from the client list. clear empties the shared set for the next session.
 */
package com.ctrip.pms.aphone.manager;

import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.OrderDetail.OrderClientInfoClass;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CPMSScanManager {

	public static final int SCAN_FROM_HOME = 0;
	public static final int SCAN_FROM_ADD_CLIENT = 1;
	
	public static final int DATA_FROM_SCAN = 0;
	public static final int DATA_FROM_CLIENT_LIST = 1;
	
	/**
	 * Created lazily on the first getInstance call; the lock is taken only while it is still null.
	 */
	private static CPMSScanManager instance;
	
	private int scanFrom = SCAN_FROM_HOME;
	private int dataFrom = DATA_FROM_SCAN;
	
	/**
	 * Because this is a HashSet, adding an equal record again has no effect, as decided by
	 * OrderClientInfoClass's equals and hashCode. Iteration order, and so the order of every
	 * returned list, is not defined.
	 */
	private Set<OrderClientInfoClass> mClientList;
	
	public static CPMSScanManager getInstance(){
		if(instance == null){
			synchronized (CPMSScanManager.class) {
				if(instance == null){
					instance = new CPMSScanManager();
				}
			}
		}
		return instance;
	}
	
	private CPMSScanManager(){
		mClientList = new HashSet<OrderDetail.OrderClientInfoClass>();
	}
	
	/**
	 * Returns records marked isLocalScan whose name and ID number are non-blank after trimming; a
	 * record whose fields hold only spaces is left out.
	 */
	public ArrayList<OrderClientInfoClass> getClientInfosByScan(){
		ArrayList<OrderClientInfoClass> mScan = new ArrayList<OrderDetail.OrderClientInfoClass>();
		Iterator<OrderClientInfoClass> iter = mClientList.iterator();
		while(iter.hasNext()){
			OrderClientInfoClass info = iter.next();	
		    if(info.isLocalScan && !info.ClientName.trim().isEmpty() && !info.ClientIDNO.trim().isEmpty()){
				mScan.add(info);
			}				
		}
		return mScan;
	}
	
	/**
	 * Works like getClientInfosByScan with the same blank checks, but keeps records with
	 * isLocalScan false.
	 */
	public ArrayList<OrderClientInfoClass> getClientInfosByClientList(){
		ArrayList<OrderClientInfoClass> mInput = new ArrayList<OrderDetail.OrderClientInfoClass>();
		Iterator<OrderClientInfoClass> iter = mClientList.iterator();
		while(iter.hasNext()){
			OrderClientInfoClass info = iter.next();	
			if(!info.isLocalScan && !info.ClientName.trim().isEmpty() && !info.ClientIDNO.trim().isEmpty()){
				mInput.add(info);
			}				
		}
		return mInput;
	}

	public int getScanFrom() {
		return scanFrom;
	}

	/**
	 * Any int is accepted; the SCAN_FROM constants are the expected values.
	 */
	public void setScanFrom(int scanFrom) {
		this.scanFrom = scanFrom;
	}

	public int getDataFrom() {
		return dataFrom;
	}

	public void setDataFrom(int dataFrom) {
		this.dataFrom = dataFrom;
	}
	
	/**
	 * True only while dataFrom is DATA_FROM_SCAN, which is also the initial value.
	 */
	public boolean isDataFromScan(){
		return dataFrom == DATA_FROM_SCAN;
	}
	
	public void addClientInfo(OrderClientInfoClass clientInfoClass){
		mClientList.add(clientInfoClass);
	}		
	
	/**
	 * Matches on exact name and ID number, without the trimming the filters use. When nothing
	 * matches, a new empty record is returned rather than null, and it is not added to the set.
	 */
	public OrderClientInfoClass getClientInfo(String name , String idNo){
		Iterator<OrderClientInfoClass> iter = mClientList.iterator();
		while(iter.hasNext()){
			OrderClientInfoClass info = iter.next();	
			if(info.ClientName.equals(name) &&
					info.ClientIDNO.equals(idNo)){
				return info;
			}
		}
		return new OrderClientInfoClass();
	}
	
	/**
	 * Copies every record, regardless of isLocalScan or blank fields.
	 */
	public ArrayList<OrderClientInfoClass> getClientInfos(){
		ArrayList<OrderDetail.OrderClientInfoClass> mBatchList = new ArrayList<OrderDetail.OrderClientInfoClass>();
		Iterator<OrderClientInfoClass> iter = mClientList.iterator();
		while(iter.hasNext()){
			mBatchList.add(iter.next());
		}
		
		return mBatchList;
	}
	
	public void clear(){
		getClientInfosByScan().clear();
		getClientInfosByClientList().clear();	
		// This call empties the shared set; lists returned earlier are separate copies and keep
		// their items.
		mClientList.clear();
	}
}
