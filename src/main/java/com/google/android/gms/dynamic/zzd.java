/*
 * Declares a binder interface under the "com.google.android.gms.dynamic.IObjectWrapper"
 * descriptor, with a server-side base class and a client-side proxy. The base class registers
 * itself under that descriptor. That lets zzbg hand back the same-process object directly and wrap
 * any other binder in the proxy.
 */
package com.google.android.gms.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface zzd
  extends IInterface
{
  
  public static abstract class zza extends Binder implements zzd {

    /**
     * Proxy for a binder from another process: it keeps the binder, returns it from asBinder and
     * sends no transactions itself.
     */
    static class a implements zzd {
      private IBinder a;

      a(IBinder remote) {
        this.a = remote;
      }

      public IBinder asBinder() {
        return this.a;
      }

    }

    public zza() {
      attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
    }

    // Returns the local implementation when available, otherwise a proxy around the binder.
    public static zzd zzbg(IBinder binder) {
      zzd objectWrapper = null;
      // A null binder yields null rather than a proxy.
      if (binder != null) {
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof zzd)) {
          objectWrapper = new a(binder);
        } else {
          objectWrapper = (zzd) queryLocalInterface;
        }
      }
      return objectWrapper;
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // interface descriptor request
        case 1598968902:
          reply.writeString("com.google.android.gms.dynamic.IObjectWrapper");
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }
  }

}
