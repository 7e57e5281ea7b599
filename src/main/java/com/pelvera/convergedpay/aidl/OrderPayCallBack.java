/*
 * Binder interface that carries one order result between processes. A sender wraps the remote
 * binder with Stub.asInterface and calls result on the returned Proxy, which writes the interface
 * token, a presence flag and the parcelled OrderPayResult. The receiving Stub checks the token in
 * onTransact, rebuilds the result or null, and passes it to its own result method.
 */
package com.pelvera.convergedpay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 提供下单结果回调；
 *
 */
public interface OrderPayCallBack extends IInterface{
	
	abstract class Stub extends Binder implements OrderPayCallBack {
		private static final String DESCRIPTOR = "com.pelvera.convergedpay.aidl.OrderPayCallBack";
		
		/**
		 * This interface's only code; Proxy and Stub must agree on it.
		 */
		static final int TRANSACTION_result = IBinder.FIRST_CALL_TRANSACTION + 0;
		
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static OrderPayCallBack asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// For a same-process binder the local object is returned and no parcelling takes
			// place.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof OrderPayCallBack) {
				return (OrderPayCallBack) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_result:
				// Throws SecurityException when the caller's token differs from DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				OrderPayResult result = null;
				// Presence flag as the Proxy writes it: 1 means a parcelled result follows, 0
				// means null.
				if (data.readInt() != 0) {
					result = OrderPayResult.CREATOR.createFromParcel(data);
				}
				result(result);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy  implements OrderPayCallBack{
			private IBinder mRemote;
			Proxy(IBinder remote){
				this.mRemote = remote;
			}
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
	
			@Override
			public void result(OrderPayResult result) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (result != null) {
						_data.writeInt(1);
						result.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_result, _data, _reply, 0);
					// Rethrows any exception the receiver wrote into the reply.
					_reply.readException();
				} finally {
					// Pooled parcels are returned even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
				
			}
		}
	}
	/**
	 * result  返回下单结果
	 * 
	 * result 结果状态、二维码地址、参考号、支付日期
	 */
		void result(OrderPayResult result) throws RemoteException;
}
