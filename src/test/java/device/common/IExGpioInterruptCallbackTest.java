/*
 * Tests, under Robolectric, how the binder stub and proxy for a GPIO interrupt callback carry a
 * pin number through a transaction. A Recorder stub keeps each pin it receives. The tests feed it
 * hand-built parcels, reach it through a proxy from asInterface, or register it as the default
 * implementation. That default slot is set through static calls on Stub, so it stays set after the
 * last test.
 */
package device.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import device.common.IExGpioInterruptCallback.Stub;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IExGpioInterruptCallbackTest
{
  private static class Recorder extends Stub
  {
    final List<Integer> pins = new ArrayList<>();
    
    public void onChanged(int gpio)
    {
      pins.add(gpio);
    }
  }
  
  /**
   * Builds a request in the layout the stub reads (interface token, then the pin) for the stub to
   * consume directly.
   */
  private static Parcel call(String token, int gpio)
  {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(token);
    data.writeInt(gpio);
    // Rewinds so onTransact reads from the token rather than from past the written pin.
    data.setDataPosition(0);
    return data;
  }
  
  @Test
  public void receivesPinAndRefusesForeignToken()
    throws RemoteException
  {
    Recorder stub = new Recorder();
    assertTrue(stub.onTransact(Stub.TRANSACTION_onChanged, call("device.common.IExGpioInterruptCallback", 7), null, 1));
    // A mismatched token throws before the pin is stored, so only 7 ends up recorded.
    assertThrows(SecurityException.class, () -> stub.onTransact(Stub.TRANSACTION_onChanged, call("device.common.Other", 8), null, 1));
    assertEquals(Arrays.asList(7), stub.pins);
  }
  
  @Test
  public void answersDescriptorQuery()
    throws RemoteException
  {
    Parcel reply = Parcel.obtain();
    // The descriptor query needs no request data; the stub writes its descriptor string into
    // reply.
    assertTrue(new Recorder().onTransact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
    reply.setDataPosition(0);
    assertEquals("device.common.IExGpioInterruptCallback", reply.readString());
  }
  
  @Test
  public void asInterfaceGivesLocalStubOrProxy()
  {
    Recorder stub = new Recorder();
    Binder remote = new Binder();
    assertNull(Stub.asInterface(null));
    assertSame(stub, Stub.asInterface(stub));
    // A bare Binder holds no local interface, so asInterface wraps it in a proxy whose asBinder
    // gives back that same Binder.
    assertSame(remote, Stub.asInterface(remote).asBinder());
  }
  
  @Test
  public void proxySendsEveryPinOneWayInOrder()
    throws RemoteException
  {
    Recorder stub = new Recorder();
    List<String> calls = new ArrayList<>();
    IExGpioInterruptCallback proxy = Stub.asInterface(new Binder()
    {
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
      {
        // The expected "1/1" entries show that every call uses transaction code 1 with flags 1.
        calls.add(code + "/" + flags);
        return stub.onTransact(code, data, reply, flags);
      }
    });
    proxy.onChanged(3);
    proxy.onChanged(0);
    // Pin 0 sits in the middle to show a zero value is delivered in order, like the others.
    proxy.onChanged(42);
    assertEquals(Arrays.asList(3, 0, 42), stub.pins);
    assertEquals(Arrays.asList("1/1", "1/1", "1/1"), calls);
  }
  
  @Test
  public void unhandledCallFallsBackToFirstDefaultImpl()
    throws RemoteException
  {
    Recorder first = new Recorder();
    assertFalse(Stub.setDefaultImpl(null));
    assertTrue(Stub.setDefaultImpl(first));
    // Setting a default fails once one is already set, so the first registration stays in place.
    assertFalse(Stub.setDefaultImpl(new IExGpioInterruptCallback.Default()));
    assertSame(first, Stub.getDefaultImpl());
    // A plain Binder does not handle the transaction, so the proxy passes the call to the
    // registered default.
    Stub.asInterface(new Binder()).onChanged(5);
    assertEquals(Arrays.asList(5), first.pins);
  }
}
