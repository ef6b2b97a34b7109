/*
 * Defines a hand-written Binder IPC contract that lets another process set the push server
 * address, register a client ID and turn logging on or off. Stub is the service side: onTransact
 * unpacks each incoming transaction and calls the concrete implementation. asInterface gives a
 * caller either that local object or a Proxy that packs each call into a Parcel. Proxy and Stub
 * must write and read the same fields in the same order after the interface token, and must agree
 * on the three transaction codes.
 */
package ctrip.android.pushsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 暴露给其他模块调用的接口文件
 */
public interface PushInterface extends IInterface {

    public void setServerConfig(String pushIP, int pushPort) throws RemoteException;

    public void registerApp(String clientID) throws RemoteException;

    public void enableLog(boolean logFlag) throws  RemoteException;


    /**
     * binder对象
     */
    public abstract static class Stub extends Binder implements PushInterface {

        private static final String DESCRIPTOR = "ctrip.android.pushsdk.PushInterface";


        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one; changing the order on only one
         * side would send calls to the wrong method.
         */
        static final int TRANSACTION_setServerConfig = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_registerApp = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_enableLog = (IBinder.FIRST_CALL_TRANSACTION+2);

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PushInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder in the same process yields the Stub itself, so calls skip parceling; across
            // processes this is null and a Proxy is built.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PushInterface))) {
                return ((PushInterface) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; replying with
                // DESCRIPTOR tells the caller which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_setServerConfig: {
                    // Throws SecurityException if the parcel's interface token differs from
                    // DESCRIPTOR, rejecting data meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    // Read order must mirror Proxy.setServerConfig: string first, then int.
                    String pushIP = data.readString();
                    int pushPort = data.readInt();
                    this.setServerConfig(pushIP, pushPort);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String clientID = data.readString();
                    this.registerApp(clientID);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_enableLog: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, and any nonzero value counts as true, which
                    // matches Proxy's 1/0 encoding.
                    boolean enable = 0 != data.readInt();
                    this.enableLog(enable);
                    reply.writeNoException();
                    return true;
                }

            }

            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        private static class Proxy implements PushInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void setServerConfig(String pushIP, int pushPort) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first so that the Stub's enforceInterface check passes.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pushIP);
                    _data.writeInt(pushPort);
                    // Flags of 0 make the call synchronous, so the thread blocks until the service
                    // replies.
                    mRemote.transact(TRANSACTION_setServerConfig, _data, _reply, 0);
                    // Rethrows any exception the Stub wrote into the reply; after writeNoException
                    // on the service side it does nothing.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool, and recycling them in finally returns them even
                    // when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerApp(String clientID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientID);
                    mRemote.transact(TRANSACTION_registerApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enableLog(boolean logFlag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(logFlag ? 1 : 0);
                    mRemote.transact(TRANSACTION_enableLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
