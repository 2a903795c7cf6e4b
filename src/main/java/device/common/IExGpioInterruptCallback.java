/*
 * Delivers a single int GPIO value to a callback, either in the same process or across processes
 * over Binder. A receiver extends Stub and implements onChanged, and a sender wraps an IBinder
 * with asInterface to get either that local object or a Proxy. The Proxy writes the descriptor
 * token and the int into a Parcel and sends it one-way, and Stub.onTransact checks the token,
 * reads the int and calls onChanged. A process-wide default implementation can be set once and is
 * used by proxies when a transaction is not handled.
 */
package device.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExGpioInterruptCallback extends IInterface
{
  public static abstract class Stub extends Binder implements IExGpioInterruptCallback
  {
    private static final String DESCRIPTOR = "device.common.IExGpioInterruptCallback";
    static final int TRANSACTION_onChanged = 1;
    
    public Stub()
    {
      // Registering under the descriptor lets queryLocalInterface in asInterface hand back this
      // object to same-process callers.
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IExGpioInterruptCallback asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      // A local binder yields the Stub itself, so calls in one process skip parceling entirely.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof IExGpioInterruptCallback))) {
        return (IExGpioInterruptCallback)iin;
      }
      return new Proxy(obj);
    }
    
    /**
     * Only the first non-null implementation is stored; later calls, or a null argument, return
     * false and leave it unchanged.
     */
    public static boolean setDefaultImpl(IExGpioInterruptCallback impl)
    {
      if ((Proxy.sDefaultImpl == null) && (impl != null))
      {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // A descriptor query is answered here without
      // enforcing the interface token.
      case INTERFACE_TRANSACTION: 
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_onChanged: 
        // Throws when the token differs; reads must follow the Proxy's write order, token then
        // int.
        data.enforceInterface(DESCRIPTOR);
        onChanged(data.readInt());
        return true;
      }
    }
    
    private static class Proxy
      implements IExGpioInterruptCallback
    {
      /**
       * Static, so one default is shared by every Proxy in the process.
       */
      public static IExGpioInterruptCallback sDefaultImpl;
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      
      public void onChanged(int gpio)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(gpio);
          // A one-way call returns without waiting and there is no reply
          // parcel. The default implementation runs only when transact reports the code was not
          // handled.
          if ((!mRemote.transact(Stub.TRANSACTION_onChanged, data, null, IBinder.FLAG_ONEWAY)) && (Stub.getDefaultImpl() != null))
          {
            Stub.getDefaultImpl().onChanged(gpio);
            return;
          }
        }
        finally
        {
          // Runs on every path, including a throwing transact, so the obtained parcel is always
          // returned to the pool.
          data.recycle();
        }
      }
    }
    
    public static IExGpioInterruptCallback getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
  }
  
  public void onChanged(int gpio)
    throws RemoteException;
  
  public static class Default
    implements IExGpioInterruptCallback
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public void onChanged(int gpio)
      throws RemoteException
    {}
  }
}
