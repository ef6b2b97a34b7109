/*
 * Defines a single-method Binder interface that sends one Log parcelable to another process. Stub
 * is the receiving side and decodes incoming transactions into sendLog calls. Proxy is the calling
 * side and encodes sendLog into a parcel. asInterface returns the local object when caller and
 * service share a process, and wraps the binder in a Proxy otherwise.
 */
package com.nornetec.android.srm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Android使用AIDL实现IPC 服务调用者  绑定服务
 *
 */

public interface ILogManager extends IInterface{
	abstract class Stub extends Binder implements ILogManager {
		private static final String DESCRIPTOR = "com.nornetec.android.srm.ILogManager";
		/**
		 * Transaction code that Proxy sends and onTransact matches, so both sides must use the
		 * same value.
		 */
		static final int TRANSACTION_sendLog =1;
		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static ILogManager asInterface(IBinder obj) {
			if (obj == null) 
				return null;
			
			// A non-null result means the binder lives in this process, so calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ILogManager)
				return (ILogManager)iin;

			return new Proxy(obj);			
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
				
			case TRANSACTION_sendLog: {
				// Checks the token that Proxy writes with writeInterfaceToken.
				data.enforceInterface(DESCRIPTOR);
				Log _arg0;
				// A leading int of 0 means the caller passed null and 1 means a Log follows.
				if (data.readInt() != 0) {
					_arg0 = Log.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.sendLog(_arg0);
				// Lets the Proxy's readException return without throwing.
				reply.writeNoException();
				return true;
			}
			
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ILogManager {
			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public void sendLog(Log log) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (log != null) {
						_data.writeInt(1);
						log.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Flag 0 makes a blocking call that waits for the reply.
					mRemote.transact(Stub.TRANSACTION_sendLog, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
		}
	}
	
	public void sendLog(Log log) throws RemoteException;
}
