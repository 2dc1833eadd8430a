/*
 * Gathers system information into a Message, collecting each environment factor from native code
 * at most once per instance, as tracked by the _factors flags. getOsType triggers that collection
 * before reading the value. The dispatcher is stored as pointer 0 of a nested Globals message, and
 * overrideEnv then pushes that change back.
 */
package com.pridalio.android.chameleon;

public class Sysinfo {
    void collectEnv(final Consts factor) {
        // A factor's index must be below the array length set from Skin.XmlRecord, or the lookup
        // throws.
        if (!_factors[factor.get()]) {
            _info.collectEnv(factor);
            _factors[factor.get()] = true;
        }
    }

    Message _info;
    boolean [] _factors;

    public Sysinfo() {
        _info = new Message();
        _factors = new boolean[Skin.XmlRecord.get()];
    }
    public void dispose() {
        _info.dispose();
    }

//  Operation system type

    final static public int I_OS = 1;
    final static public int ANDROID_OS = 2;
    final static public int WINDOWS_OS = 3;
    final static public int MAC_OS = 4;
    final static public int WEB_BROWSER = 9;
    
    public int getOsType() {
        collectEnv(Skin.OsType);
        return _info.getInteger(Skin.OsType);
    }
    

//  Globals
    
    public Runnable getDispatcher() {
        // Nothing is collected first, so a Runnable shows up here only after setDispatcher stored
        // one in this instance.
        Message dispatcher = _info.getMessage(Skin.Globals);
        return (dispatcher != null) ? (Runnable)dispatcher.getPointer(0) : null;
    }
    
    public void setDispatcher(Runnable dispatcher) {
        Message dispatcher_msg = _info.getMessage(Skin.Globals);
        // The nested message is created on first use and then reused, so later calls only replace
        // pointer 0.
        if (dispatcher_msg == null) {
            dispatcher_msg = new Message();
            _info.setMessage(Skin.Globals, dispatcher_msg); 
        }
        dispatcher_msg.setPointer(0, dispatcher);
        _info.overrideEnv(Skin.Globals);
    }
}
