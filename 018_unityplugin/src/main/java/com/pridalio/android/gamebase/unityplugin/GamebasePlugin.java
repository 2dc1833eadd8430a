package com.pridalio.android.gamebase.unityplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageSender;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * One instance is enough to wire every scheme, because the constructor does all registration with
 * the DelegateManager singleton.
 */
public class GamebasePlugin {

    // 유니티 api를 정의한 파라미터를 정의하는 클래스
    private class GamebaseAPI {
        // gamebase
        public static final String GAMEBASE_API_INITIALIZE = "gamebase://initialize";
        /**
         * Each scheme string here is the key the constructor hands to DelegateManager. This one
         * and initialize are bound as async delegates, and every other scheme is bound as a sync
         * delegate.
         */
        public static final String GAMEBASE_API_SET_DEBUG_MODE = "gamebase://setDebugMode";
        public static final String GAMEBASE_API_GET_SDK_VERSION = "gamebase://getSDKVersion";
        public static final String GAMEBASE_API_GET_USERID = "gamebase://getUserID";
        public static final String GAMEBASE_API_GET_ACCESSTOKEN = "gamebase://getAccessToken";
        public static final String GAMEBASE_API_GET_LAST_LOGGED_IN_PROVIDER = "gamebase://getLastLoggedInProvider";
        public static final String GAMEBASE_API_GET_DEVICE_LANGUAGE_CODE = "gamebase://getDeviceLanguageCode";
        public static final String GAMEBASE_API_GET_CARRIER_CODE = "gamebase://getCarrierCode";
        public static final String GAMEBASE_API_GET_CARRIER_NAME = "gamebase://getCarrierName";
        public static final String GAMEBASE_API_GET_COUNTRY_CODE = "gamebase://getCountryCode";
        public static final String GAMEBASE_API_GET_COUNTRY_CODE_OF_USIM = "gamebase://getCountryCodeOfUSIM";
        public static final String GAMEBASE_API_GET_COUNTRY_CODE_OF_DEVICE = "gamebase://getCountryCodeOfDevice";
        public static final String GAMEBASE_API_IS_SANDBOX = "gamebase://isSandbox";
        public static final String GAMEBASE_API_SET_DISPLAY_LANGUAGE_CODE = "gamebase://setDisplayLanguageCode";
        public static final String GAMEBASE_API_GET_DISPLAY_LANGUAGE_CODE = "gamebase://getDisplayLanguageCode";

        // for server push event and observer
        public static final String GAMEBASE_API_ADD_SERVER_PUSH_EVENT = "gamebase://addServerPushEvent";
        /**
         * The two add schemes also tag every later event message pushed to Unity. The remove
         * schemes are used only to register their handlers.
         */
        public static final String GAMEBASE_API_REMOVE_SERVER_PUSH_EVENT = "gamebase://removeServerPushEvent";
        public static final String GAMEBASE_API_ADD_OBSERVER = "gamebase://addObserver";
        public static final String GAMEBASE_API_REMOVE_OBSERVER = "gamebase://removeObserver";
    }

    // 로그 및 에러 메시지에 사용되는 도메인과 접두어
    private String domain = GamebasePluginUtil.makeDomain(GamebasePlugin.class.getSimpleName());
    /**
     * This prefix starts every warning logged in this class, and domain goes into error replies
     * built by GamebasePluginUtil.sendMessage.
     */
    private String prefix = GamebasePluginUtil.makePrefix(GamebasePlugin.class.getSimpleName());

    // for observer
    private int     observerHandle           = -1;
    /**
     * These three observer fields are shared state: addObserver writes them, removeObserver resets
     * them, and observerListener reads them on every update. The handle stays -1 until an observer
     * is added.
     */
    private String  observerGameObjectName   = null;
    private String  observerResponseMethodName = null;
    /**
     * A single listener instance is created per plugin and passed to both Gamebase.addObserver and
     * Gamebase.removeObserver, so removal refers to the same object that was added.
     */
    private Observer observerListener         = new Observer() {
        @Override
        public void onUpdate(ObserverMessage message) {
            String response = "";

            // A null update is dropped with no message sent. The empty response string is
            // therefore never delivered to Unity.
            if (message != null) {
                response = message.toString();
                // The reply goes to whichever game object and method were stored by the most
                // recent addObserver, carrying its handle, no exception, and the message text from
                // ObserverMessage.toString().
                UnityMessageSender.getInstance().sendMessage(observerGameObjectName,
                    observerResponseMethodName, new NativeMessage(GamebaseAPI.GAMEBASE_API_ADD_OBSERVER,
                        observerHandle, null, response, null));
            }
        }
    };

    // for push event
    private int pushEventHandle = -1;
    /**
     * The push-event fields mirror the observer fields: addServerPushEvent fills them,
     * removeServerPushEvent resets them, and serverPushEventListener reads them when a push
     * arrives.
     */
    private String pushEventGameObjectName = null;
    private String pushEventResponseMethodName = null;
    /**
     * This listener instance is reused for both add and remove calls on Gamebase, just like
     * observerListener.
     */
    private ServerPushEvent serverPushEventListener = new ServerPushEvent() {
        @Override
        public void onReceive(ServerPushEventMessage message) {
            String response = "";
            if (message != null) {
                response = message.toString();


                // Every push is forwarded under the add-server-push scheme with the stored handle,
                // so Unity receives all pushes through the registration it made.
                UnityMessageSender.getInstance().sendMessage(pushEventGameObjectName,
                    pushEventResponseMethodName, new NativeMessage(GamebaseAPI.GAMEBASE_API_ADD_SERVER_PUSH_EVENT,
                        pushEventHandle, null, response, null));
            }
        }
    };


    /**
     * 유니티 메시지 시스템에서 사용하기 위한 인터페이스를 DelegateManager에 등록한다.
     * 이를 통해 유니티에서는 인터페이스에 대한 구체적인 구현을 모르고
     * NativeMessage를 이용하여 통신할 수 있게 된다.
     */
    public GamebasePlugin() {
        // Async handlers return nothing. Their result reaches Unity later through
        // UnityMessageSender, here from inside the Gamebase.initialize callback.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.GAMEBASE_API_INITIALIZE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message)
            {
                initialize(message);
            }
        });

        // setDebugMode is async but never sends a reply, on success or on failure.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.GAMEBASE_API_SET_DEBUG_MODE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                setDebugMode(message);
            }
        });

        // A sync handler's returned string is what the Unity caller gets back directly. Every
        // getter below therefore returns a non-null string.
        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_SDK_VERSION, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getSDKVersion(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_USERID, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getUserID(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_ACCESSTOKEN, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getAccessToken(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_LAST_LOGGED_IN_PROVIDER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getLastLoggedInProvider(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_DEVICE_LANGUAGE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getDeviceLanguageCode(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_CARRIER_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getCarrierCode(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_CARRIER_NAME, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getCarrierName(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getCountryCode(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE_OF_USIM, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getCountryCodeOfUSIM(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE_OF_DEVICE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getCountryCodeOfDevice(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_IS_SANDBOX, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return isSandbox(message);
            }
        });

        // Setting the display language is registered as a sync call even though it only returns an
        // empty string.
        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_SET_DISPLAY_LANGUAGE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return setDisplayLanguageCode(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_DISPLAY_LANGUAGE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getDisplayLanguageCode(message);
            }
        });

        // Observer registration is sync. The immediate return is always "", and the observed
        // events arrive later as separate NativeMessages built by observerListener.
        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_ADD_OBSERVER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return addObserver(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_REMOVE_OBSERVER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return removeObserver(message);
            }
        });

        // Push-event registration follows the same pattern as the observer handlers registered
        // just above it.
        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_ADD_SERVER_PUSH_EVENT, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return addServerPushEvent(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_REMOVE_SERVER_PUSH_EVENT, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return removeServerPushEvent(message);
            }
        });
    }

    // 유니티 메시지 핸들러
    private void initialize(final UnityMessage message) {
        // json 데이터에서 사용자가 설정한 환경 정보를 가져온다
        String appID = "";
        // These defaults are only placeholders. If parsing fails the method returns early, and
        // otherwise every value is overwritten by the opt calls below.
        String appVersion = "";
        String zoneType = "";
        boolean enablePopup = false;
        boolean enableLaunchingStatusPopup = false;
        boolean enableBanPopup = false;
        String storeCode = "";
        String fcmSenderId = "";
        String displayLanguageCode = "";

        try {
            // A payload that cannot be parsed as a JSON object throws here and goes to the first
            // catch block.
            JSONObject jsonObj = new JSONObject(message.jsonData);

            // configuration에 필요한 값들을 가져옴
            appID                              = jsonObj.optString("appID");
            // optString yields "" for an absent key, so a missing appVersion, zoneType, storeCode,
            // fcmSenderId or displayLanguageCode reaches the builder as an empty string, not as
            // null.
            appVersion                         = jsonObj.optString("appVersion");
            zoneType                           = jsonObj.optString("zoneType");
            // optBoolean yields false for an absent or non-boolean key, so all three popup flags
            // default to off.
            enablePopup                        = jsonObj.optBoolean("enablePopup");
            enableLaunchingStatusPopup         = jsonObj.optBoolean("enableLaunchingStatusPopup");
            enableBanPopup                     = jsonObj.optBoolean("enableBanPopup");
            storeCode                          = jsonObj.optString("storeCode");
            fcmSenderId                        = jsonObj.optString("fcmSenderId");
            displayLanguageCode                = jsonObj.optString("displayLanguageCode");
        } catch ( Exception e ) {
            // A parse failure is logged and answered with error code 4 under this class's domain.
            // The early return means Gamebase.initialize is never called for this request.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        // 위에서 가져온 환경정보로 configuration 객체를 생성한다
        try {
            // appID, appVersion and storeCode are the builder's required arguments. The other
            // settings are chained onto the builder afterwards.
            GamebaseConfiguration.Builder configurationBuilder = GamebaseConfiguration.newBuilder(appID, appVersion, storeCode);
            configurationBuilder.setZoneType(zoneType)
                .enablePopup(enablePopup)
                .enableLaunchingStatusPopup(enableLaunchingStatusPopup)
                .enableBanPopup(enableBanPopup)
                .setFCMSenderId(fcmSenderId)
                .setDisplayLanguageCode(displayLanguageCode);

            // The engine has no activeApp call of its own: its Activity's application is made
            // active here, once (a second activeApp would register another network receiver).
            if (GamebaseSystemInfo.getInstance().getApplicationContext() != UnityPlayer.currentActivity.getApplication()) {
                Gamebase.activeApp(UnityPlayer.currentActivity.getApplication());
            }

            // The callback may run after this method has returned, which is why the message
            // parameter is final: the reply needs its scheme, handle and target names.
            Gamebase.initialize(UnityPlayer.currentActivity, configurationBuilder.build(), new GamebaseDataCallback<LaunchingInfo>() {
                @Override
                public void onCallback(LaunchingInfo data, GamebaseException exception) {
                    String response = "";

                    // When initialization yields no LaunchingInfo, the reply still goes out with
                    // an empty response, and any error travels in the exception argument.
                    if (null != data) {
                        response = data.toJsonString();
                    }

                    // The reply echoes the request's own scheme and handle, and is sent to the
                    // game object and method named in the request.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName,
                        message.responseMethodName, new NativeMessage(message.scheme,
                            message.handle, exception, response, null));
                }
            });
        } catch ( Exception e ) {
            // Any exception while building the configuration, activating the app or starting
            // initialization is logged and answered with error code 12001.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    private void setDebugMode(final UnityMessage message) {
        // getBoolean, unlike optBoolean, throws when isDebugMode is missing or not a boolean. In
        // that case Gamebase.setDebugMode is not called and the failure is only logged.
        boolean isDebugMode = false;
        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            isDebugMode = jsonObj.getBoolean("isDebugMode");

            Gamebase.setDebugMode(isDebugMode);
        } catch ( Exception e ) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    /**
     * Every getter follows this shape: a null SDK result becomes "" and an exception is logged and
     * also becomes "". Unity therefore cannot tell an empty value from a failure.
     */
    private String getSDKVersion(UnityMessage message) {
        try {
            String response = Gamebase.getSDKVersion();
            if (response != null) {
                return response;
            } else {
                return "";
            }
        } catch ( Exception e ) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * The user ID comes straight from Gamebase. Under the shared pattern, null becomes "".
     */
    private String getUserID(UnityMessage message) {
        try {
            String response = Gamebase.getUserID();
            if (response != null) {
                return response;
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * The access token is returned as plain text in the sync reply. It is "" when Gamebase returns
     * null or throws.
     */
    private String getAccessToken(UnityMessage message) {
        try {
            String response = Gamebase.getAccessToken();
            if (response != null) {
                return response;
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Same null-to-empty handling as the other getters, applied to the last logged-in provider.
     */
    private String getLastLoggedInProvider(UnityMessage message) {
        try {
            String response = Gamebase.getLastLoggedInProvider();
            if (response != null) {
                return response;
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Returns the device language code with the same null and exception handling as the other
     * getters.
     */
    private String getDeviceLanguageCode(UnityMessage message) {
        try {
            String response = Gamebase.getDeviceLanguageCode();
            if (response != null) {
                return response;
            } else {
                return "";
            }
        } catch ( Exception e ) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Carrier code uses the same null and exception handling as the other getters.
     */
    private String getCarrierCode(UnityMessage message) {
        try {
            String response = Gamebase.getCarrierCode();
            if (response != null) {
                return response;
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Carrier name uses the same null and exception handling as the other getters.
     */
    private String getCarrierName(UnityMessage message) {
        try {
            String response = Gamebase.getCarrierName();
            if (response != null) {
                return response;
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Returns the SDK's country code. The USIM and device variants below use separate Gamebase
     * calls.
     */
    private String getCountryCode(UnityMessage message) {
        try {
            String response = Gamebase.getCountryCode();
            if (response != null) {
                return response;
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Country code from the USIM; "" on null or on an exception.
     */
    private String getCountryCodeOfUSIM(UnityMessage message) {
        try {
            String response = Gamebase.getCountryCodeOfUSIM();
            if (response != null) {
                return response;
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Country code from the device; "" on null or on an exception.
     */
    private String getCountryCodeOfDevice(UnityMessage message) {
        try {
            String response = Gamebase.getCountryCodeOfDevice();
            if (response != null) {
                return response;
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Unlike the string getters, this one wraps its boolean in JSON. A true result returns
     * {"isSandbox":true}, and a failure returns "" rather than a JSON object.
     */
    private String isSandbox(UnityMessage message) {
        try {
            boolean response = Gamebase.isSandbox();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSandbox", response);

            return jsonObject.toString();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    private String setDisplayLanguageCode(UnityMessage message) {
        // jsonData is passed as-is, unparsed, so Unity must send the bare language code; a payload
        // of en sets "en". There is no try block, so an exception here propagates to the sync
        // delegate's caller.
        Gamebase.setDisplayLanguageCode(message.jsonData);
        return "";
    }

    /**
     * Reads back the display language with the same null-to-empty handling as the other getters.
     */
    private String getDisplayLanguageCode(UnityMessage message) {
        try {
            String response = Gamebase.getDisplayLanguageCode();
            if (response != null) {
                return response;
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    private String addObserver(UnityMessage message) {
        try
        {
            // Only one target is kept. A second addObserver overwrites the stored handle, object
            // and method, so all later updates go to the newest caller.
            observerHandle = message.handle;
            observerGameObjectName = message.gameObjectName;
            observerResponseMethodName = message.responseMethodName;

            Gamebase.addObserver(observerListener);
        }
        catch ( Exception e ) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return "";
    }

    private String removeObserver(UnityMessage message) {
        try {
            // After removal the names become "" rather than returning to their initial null. The
            // handle goes back to -1.
            observerHandle = -1;
            observerGameObjectName = "";
            observerResponseMethodName = "";

            // The same observerListener object is removed that addObserver registered.
            Gamebase.removeObserver(observerListener);
        }
        catch ( Exception e ) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return "";
    }

    private String addServerPushEvent(UnityMessage message) {
        try
        {
            // As with observers, only the latest registration's handle and target are kept for
            // push events.
            pushEventHandle = message.handle;
            pushEventGameObjectName = message.gameObjectName;
            pushEventResponseMethodName = message.responseMethodName;

            Gamebase.addServerPushEvent(serverPushEventListener);
        }
        catch ( Exception e ) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }

    private String removeServerPushEvent(UnityMessage message) {
        try {
            // The fields are reset before the SDK call, so they are cleared even if
            // removeServerPushEvent throws.
            pushEventHandle = -1;
            pushEventGameObjectName = "";
            pushEventResponseMethodName = "";

            // Removal uses the same serverPushEventListener instance that addServerPushEvent
            // registered.
            Gamebase.removeServerPushEvent(serverPushEventListener);
        }
        catch ( Exception e ) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }
}
