/*
 * Defines a cross-process interface of eight calls, each taking an API version and a package name,
 * plus the two sides that carry those calls over Binder. A client wraps a service IBinder with
 * Stub.asInterface and gets either the in-process object itself or a Proxy. The Proxy writes the
 * arguments into a Parcel in a fixed order and calls transact with a numeric code. On the service
 * side, Stub.onTransact reads the same fields in the same order, calls the matching method on its
 * subclass and writes the result back with a presence marker. A process-wide fallback, registered
 * once through setDefaultImpl, answers a call when transact returns false.
 */
package com.valralio.extern.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Argument order is part of the wire format, because Proxy writes parameters and Stub.onTransact
 * reads them purely by position, so reordering or adding a parameter must change both sides
 * together.
 */
public interface IInAppPurchaseService extends IInterface {

    /**
     * The only call that returns a bare int; the other seven return a Bundle that may arrive as
     * null.
     */
    int isBillingSupported(int apiVersion, String packageName) throws RemoteException;

    Bundle getLoginIntent(int apiVersion, String packageName) throws RemoteException;

    /**
     * skuBundle may be null; it travels behind a 0/1 presence int so the receiving side can tell
     * null from an empty Bundle.
     */
    Bundle getProductDetails(int apiVersion, String packageName, String type, Bundle skuBundle) throws RemoteException;

    Bundle getPurchaseIntent(int apiVersion, String packageName, String sku, String itemId, String type, String developerPayload) throws RemoteException;

    /**
     * extarParams may be null and is sent with the same 0/1 presence marker as the Bundle in
     * getProductDetails.
     */
    Bundle getPurchaseIntentExtraParams(int apiVersion, String packageName, String sku, String itemId, String type, String appSecurityKey, Bundle extarParams) throws RemoteException;

    /**
     * continuationToken is sent with writeString, so a null token is read back as null on the
     * service side.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException;

    Bundle manageRecurringProduct(int apiVersion, String packageName, String action, String purchaseId) throws RemoteException;

    /**
     * Every method returns 0 or null and asBinder returns null, so this class never touches a
     * Binder or a Parcel.
     */
    class Default implements IInAppPurchaseService {

        @Override
        public int isBillingSupported(int apiVersion, String packageName) throws RemoteException {
            return 0;
        }

        @Override
        public Bundle getLoginIntent(int apiVersion, String packageName) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getProductDetails(int apiVersion, String packageName, String itemType, Bundle skusBundle) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getPurchaseIntent(int apiVersion, String packageName, String sku, String itemName, String itemType, String applicationSecurityKey) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getPurchaseIntentExtraParams(int apiVersion, String packageName, String sku, String itemName, String itemType, String applicationSecurityKey, Bundle extarParams) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String itemType, String continuationToken) throws RemoteException {
            return null;
        }

        @Override
        public Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException {
            return null;
        }

        @Override
        public Bundle manageRecurringProduct(int apiVersion, String packageName, String action, String purchaseId) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * A service subclasses this and implements the eight methods; incoming calls reach them
     * through onTransact, and asBinder hands out this object as the binder to publish.
     */
    abstract class Stub extends Binder implements IInAppPurchaseService {

        /**
         * Serves as the interface token: Proxy writes it first in every request, onTransact checks
         * it with enforceInterface, and asInterface uses it for the local lookup. The Proxy
         * repeats the same text as a literal, so both must stay identical.
         */
        private static final String DESCRIPTOR = "com.valralio.extern.iap.IInAppPurchaseService";
        /**
         * onTransact switches on the literals 1 to 8 and Proxy passes the same literals to
         * transact, so these constants must keep those exact values or the two sides stop
         * matching.
         */
        static final int TRANSACTION_isBillingSupported = 1;
        static final int TRANSACTION_getLoginIntent = 2;
        static final int TRANSACTION_getProductDetails = 3;
        static final int TRANSACTION_getPurchaseIntent = 4;
        static final int TRANSACTION_getPurchaseIntentExtraParams = 5;
        static final int TRANSACTION_getPurchases = 6;
        static final int TRANSACTION_consumePurchase = 7;
        static final int TRANSACTION_manageRecurringProduct = 8;

        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on this binder
            // return the object itself, which lets same-process callers skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process yields the registered object
         * itself, so calls are direct Java calls. Any other binder, such as one received from
         * another process, is wrapped in a new Proxy.
         */
        public static IInAppPurchaseService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards against a different interface registered under the same
            // descriptor; such an object falls through to a Proxy.
            if (localInterface != null && (localInterface instanceof IInAppPurchaseService)) {
                return (IInAppPurchaseService) localInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Stays null and seeds the optional Bundle arguments in cases 3 and 5, so a 0 presence
            // marker passes null into the method.
            Bundle bundle = null;
            Bundle result;
            switch (code) {
                case 1:
                    data.enforceInterface(descriptor);
                    int apiVersion = data.readInt();
                    String packageName = data.readString();
                    // If the method throws, the code never reaches writeNoException, and the
                    // exception goes to Binder's own handling in the caller of onTransact.
                    int isBillingSupported = isBillingSupported(apiVersion, packageName);
                    reply.writeNoException();
                    reply.writeInt(isBillingSupported);
                    return true;
                case 2:
                    data.enforceInterface(descriptor);
                    result = getLoginIntent(data.readInt(), data.readString());
                    reply.writeNoException();
                    // A 1 followed by the Bundle, or a lone 0 for null. Proxy reads this marker
                    // before deciding whether to build a Bundle. Flag 1 is
                    // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking this as a return value.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 3:
                    data.enforceInterface(descriptor);
                    int detailsApiVersion = data.readInt();
                    String detailsPackageName = data.readString();
                    String itemType = data.readString();
                    Bundle productsBundle = bundle;
                    // Any nonzero marker means a Bundle follows in the parcel; Proxy writes
                    // exactly 1 for present and 0 for null.
                    if (0 != data.readInt()) {
                        productsBundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    }
                    result = getProductDetails(detailsApiVersion, detailsPackageName, itemType, productsBundle);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 4:
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the five readString calls consume
                    // packageName, sku, itemId, type and the last string in the order Proxy wrote
                    // them.
                    result = getPurchaseIntent(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 5:
                    data.enforceInterface(descriptor);
                    int purchaseApiVersion = data.readInt();
                    String purchasePackageName = data.readString();
                    String productId = data.readString();
                    String productName = data.readString();
                    String productType = data.readString();
                    String developerPayload = data.readString();
                    Bundle extraParams = bundle;
                    // Same presence test as case 3. Six fields precede the Bundle here, so the
                    // marker is the seventh value after the token.
                    if (0 != data.readInt()) {
                        extraParams = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    }
                    result = getPurchaseIntentExtraParams(purchaseApiVersion, purchasePackageName, productId, productName, productType, developerPayload, extraParams);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 6:
                    data.enforceInterface(descriptor);
                    // The three strings are type and continuationToken after packageName, matching
                    // Proxy.getPurchases' write order.
                    result = getPurchases(data.readInt(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 7:
                    data.enforceInterface(descriptor);
                    result = consumePurchase(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 8:
                    data.enforceInterface(descriptor);
                    // The second and third strings reach the method as action and purchaseId, in
                    // that order.
                    result = manageRecurringProduct(data.readInt(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // Answers with the descriptor string alone, without enforceInterface or a
                // no-exception header, so a caller can ask which interface this binder implements.
                case 1598968902:
                    reply.writeString(descriptor);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, which returns false for codes
                    // it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IInAppPurchaseService {

            private IBinder mRemote;
            /**
             * Static, so a single fallback is shared by every Proxy in the process; setDefaultImpl
             * and getDefaultImpl are its only writer and reader in this interface.
             */
            public static IInAppPurchaseService sDefaultImpl;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.valralio.extern.iap.IInAppPurchaseService";
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName) throws RemoteException {
                // Both parcels come from the platform pool and are returned to it in the finally
                // block on every path, including the early fallback return and thrown exceptions.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must come first, because onTransact's enforceInterface reads the token
                    // before any argument.
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a fallback is registered, the same arguments are replayed
                    // on the fallback instead of reading the reply.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isBillingSupported(apiVersion, packageName);
                    }
                    // Rethrows an exception the service side wrote into the reply; on success it
                    // consumes the no-exception header, so the int that follows is the result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getLoginIntent(int version, String packageName) throws RemoteException {
                Bundle bundle = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(version);
                    data.writeString(packageName);
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLoginIntent(version, packageName);
                    }
                    reply.readException();
                    // Reads the presence marker written by onTransact: 0 leaves bundle null, and
                    // any other value means a Bundle follows. For example, a service returning
                    // null writes only 0, so this method returns null.
                    if (0 != reply.readInt()) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(reply);
                    }
                    return bundle;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getProductDetails(int version, String packageName, String productType, Bundle productBundle) throws RemoteException {
                Bundle bundle = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(version);
                    data.writeString(packageName);
                    data.writeString(productType);
                    // Mirrors the marker that onTransact case 3 expects: 1 then the Bundle, or 0
                    // alone, so a null productBundle reaches the service as null.
                    if (productBundle != null) {
                        data.writeInt(1);
                        productBundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback receives the caller's original productBundle object, not a
                        // copy read back from the parcel.
                        return Stub.getDefaultImpl().getProductDetails(version, packageName, productType, productBundle);
                    }
                    reply.readException();
                    if (0 != reply.readInt()) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(reply);
                    }
                    return bundle;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getPurchaseIntent(int version, String packageName, String productId, String productName, String productType, String appSecurityKey) throws RemoteException {
                Bundle bundle = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(version);
                    data.writeString(packageName);
                    data.writeString(productId);
                    data.writeString(productName);
                    data.writeString(productType);
                    // The sixth string is written last among the strings, so the service receives
                    // it as its final String argument.
                    data.writeString(appSecurityKey);
                    if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPurchaseIntent(version, packageName, productId, productName, productType, appSecurityKey);
                    }
                    reply.readException();
                    if (0 != reply.readInt()) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(reply);
                    }
                    return bundle;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getPurchaseIntentExtraParams(int version, String packageName, String productId, String productName, String productType, String appSecurityKey, Bundle extraParams) throws RemoteException {
                Bundle bundle = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(version);
                    data.writeString(packageName);
                    data.writeString(productId);
                    data.writeString(productName);
                    data.writeString(productType);
                    data.writeString(appSecurityKey);
                    // extraParams is written after all six leading fields, matching the position
                    // where onTransact case 5 reads its presence marker.
                    if (extraParams != null) {
                        data.writeInt(1);
                        extraParams.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPurchaseIntentExtraParams(version, packageName, productId, productName, productType, appSecurityKey, extraParams);
                    }
                    reply.readException();
                    if (0 != reply.readInt()) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(reply);
                    }
                    return bundle;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                Bundle bundle = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    data.writeString(continuationToken);
                    // Code 6 must match case 6 in onTransact, which reads packageName, type and
                    // continuationToken in this order.
                    if (!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPurchases(apiVersion, packageName, type, continuationToken);
                    }
                    reply.readException();
                    if (0 != reply.readInt()) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(reply);
                    }
                    return bundle;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle consumePurchase(int version, String packageName, String purchaseId) throws RemoteException {
                Bundle bundle = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(version);
                    data.writeString(packageName);
                    data.writeString(purchaseId);
                    // Three fields follow the token here: version, packageName and purchaseId,
                    // matching case 7's reads.
                    if (!this.mRemote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().consumePurchase(version, packageName, purchaseId);
                    }
                    reply.readException();
                    if (0 != reply.readInt()) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(reply);
                    }
                    return bundle;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle manageRecurringProduct(int apiVersion, String packageName, String action, String productId) throws RemoteException {
                Bundle bundle = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(action);
                    data.writeString(productId);
                    // As in the other calls, the fallback is consulted only when transact returns
                    // false; a thrown RemoteException propagates without reaching it.
                    if (!this.mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().manageRecurringProduct(apiVersion, packageName, action, productId);
                    }
                    reply.readException();
                    if (0 != reply.readInt()) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(reply);
                    }
                    return bundle;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The first non-null registration wins and later calls change nothing. For example,
         * setDefaultImpl(a) returns true and setDefaultImpl(b) then returns false, leaving a in
         * place. Passing null also returns false.
         */
        public static boolean setDefaultImpl(IInAppPurchaseService impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        /**
         * Returns null until setDefaultImpl succeeds, so Proxy methods then skip the fallback
         * branch.
         */
        public static IInAppPurchaseService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
