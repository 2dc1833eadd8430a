/*
 * Bridges requests from Unity to the Gamebase SDK's authentication calls: login, logout, account
 * mapping, withdrawal, transfer accounts, and read-only queries for mapping, provider data and ban
 * state. The constructor registers one handler per scheme string with the DelegateManager
 * singleton. Asynchronous handlers parse the request's jsonData, call the SDK (passing
 * UnityPlayer.currentActivity where the call takes one), and reply later from the SDK callback
 * through UnityMessageSender. Synchronous handlers return a String at once. Every asynchronous
 * reply echoes the request's gameObjectName, responseMethodName, scheme and handle. A parse
 * failure replies through GamebasePluginUtil.sendMessage with code 4 and stops; an exception
 * thrown by the SDK call itself replies with code 12001.
 */
package com.pridalio.android.gamebase.unityplugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageSender;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state besides the two logging strings. All routing lives in the DelegateManager
 * registrations made by the constructor, and the private handlers are reachable only through those
 * registrations.
 */
public class GamebaseAuthPlugin {

    /**
     * 게임베이스 플러그인 스트링 상수가 정의 되어있습니다.
     */
    private class GamebaseAuth {
        /**
         * Method definition ID
         */
        // 로그인
        public static final String AUTH_API_LOGIN = "gamebase://login";
        /**
         * Each scheme constant is the key passed to addAsyncDelegate or addSyncDelegate in the
         * constructor. A request reaches a handler only by an exact match of this string, so
         * changing a value changes which requests arrive here.
         */
        public static final String AUTH_API_LOGIN_ADDITIONAL_INFO = "gamebase://loginWithAdditionalInfo";
        public static final String AUTH_API_LOGIN_CREDENTIAL_INFO = "gamebase://loginWithCredentialInfo";
        public static final String AUTH_API_LOGIN_FOR_LAST_LOGGED_IN_PROVIDER = "gamebase://loginForLastLoggedInProvider";
        public static final String AUTH_API_LOGOUT = "gamebase://logout";

        // 계정 연동/해제 관련
        public static final String AUTH_API_ADD_MAPPING = "gamebase://addMapping";
        /**
         * The CredentialInfo and AdditionalInfo variants differ from the plain scheme only in how
         * their handler reads jsonData. The forcibly variants also read a forcingMappingKey.
         */
        public static final String AUTH_API_ADD_MAPPING_CREDENTIAL_INFO = "gamebase://addMappingWithCredentialInfo";
        public static final String AUTH_API_ADD_MAPPING_ADDITIONAL_INFO = "gamebase://addMappingWithAdditionalInfo";
        public static final String AUTH_API_ADD_MAPPING_FORCIBLY = "gamebase://addMappingForcibly";
        public static final String AUTH_API_ADD_MAPPING_FORCIBLY_CREDENTIAL_INFO = "gamebase://addMappingForciblyWithCredentialInfo";
        public static final String AUTH_API_ADD_MAPPING_FORCIBLY_ADDITIONAL_INFO = "gamebase://addMappingForciblyWithAdditionalInfo";
        public static final String AUTH_API_REMOVE_MAPPING = "gamebase://removeMapping";

        // 게임베이스 단계에서 회원탈퇴
        public static final String AUTH_API_WITH_DRAW_ACCOUT = "gamebase://withdraw";

        // 계정 이전 관련
        // 계정 이전을 위한 계정 발급
        public static final String AUTH_API_ISSUE_TRANSFER_ACCOUNT = "gamebase://issueTransferAccount";
        // 발급된 계정 정보를 조회
        public static final String AUTH_API_QUERY_TRANSFER_ACCOUNT = "gamebase://queryTransferAccount";
        // 발급된 계정의 만료일 연장
        public static final String AUTH_API_RENEW_TRANSFER_ACCOUNT = "gamebase://renewTransferAccount";
        // IdP 정보를 이용하여 게임계정 계정을 이전
        public static final String AUTH_API_TRANSFER_ACCOUNT_WITH_IDP_LOGIN = "gamebase://transferAccountWithIdPLogin";

        // 계정 연동 정보 획득
        public static final String AUTH_API_GET_AUTH_MAPPING_LIST = "gamebase://getAuthMappingList";
        // 계정 연동 정보 - 유저 아이디 획득
        public static final String AUTH_API_GET_AUTH_PROVIDER_USERID = "gamebase://getAuthProviderUserID";
        // 계정 연동 정보 - 엑세스토큰 획득
        public static final String AUTH_API_GET_AUTH_PROVIDER_ACCESSTOKEN = "gamebase://getAuthProviderAccessToken";
        // 계정 연동 정보 - 프로필 획득
        public static final String AUTH_API_GET_AUTH_PROVIDER_PROFILE = "gamebase://getAuthProviderProfile";

        /**
         * Registered as synchronous, together with the four query schemes above it. Their handlers
         * return a String directly instead of replying later through a Unity message.
         */
        public static final String AUTH_API_GET_BAN_INFO = "gamebase://getBanInfo";
    }

    /**
     * Key names and integer codes for the transfer-account handlers. renewTransferAccount and
     * transferAccountWithIdPLogin look up the string keys in jsonData. The two ints are compared
     * with the renewalTargetType number read from the same JSON.
     */
    private class GameTransferAccount {
        public static final String RENEWAL_MODE_TYPE = "renewalModeType";
        public static final String RENEWAL_TARGET_TYPE = "renewalTargetType";
        /**
         * JSONObject.optInt returns 0 for a missing key, so a request without renewalTargetType
         * lands on this password-only value.
         */
        public static final int RENEWAL_TARGET_TYPE_PASSWORD = 0;
        public static final int RENEWAL_TARGET_TYPE_ID_PASSWORD = 1;
        /**
         * Also read by transferAccountWithIdPLogin, so manual renewal and the IdP transfer expect
         * the same JSON field names for the id and password.
         */
        public static final String ACCOUNT_ID = "accountId";
        public static final String ACCOUNT_PASSWORD = "accountPassword";
    }

    /**
     * 로깅및 에러처리를 위한 도메인 정보가 정의 되어 있습니다.
     */
    private String domain;
    /**
     * 로깅를 위한 PREFIX 정보가 정의 되어 있습니다.
     */
    private String prefix;

    /**
     * GamebaseAuthPlugin 클래스 생성자 입니다.<br>
     * DelegateManager 를 통해서 게임베이스 인증 연관 api 를 매핑합니다.
     */
    public GamebaseAuthPlugin() {
        // Both strings are built once from the simple class name and reused by every handler.
        // prefix goes into each warning log line, and domain goes into each error reply sent with
        // code 4 or 12001.
        this.domain = GamebasePluginUtil.makeDomain(GamebaseAuthPlugin.class.getSimpleName());
        this.prefix = GamebasePluginUtil.makePrefix(GamebaseAuthPlugin.class.getSimpleName());

        // Asynchronous listeners return nothing. Each handler answers either later, inside the SDK
        // callback, or at once through GamebasePluginUtil.sendMessage when parsing or the call
        // itself throws.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                login(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN_ADDITIONAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                loginWithAdditionalInfo(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN_CREDENTIAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                loginWithCredentialInfo(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN_FOR_LAST_LOGGED_IN_PROVIDER, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                loginForLastLoggedInProvider(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGOUT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                logout(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                addMapping(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING_CREDENTIAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                addMappingWithCredentialInfo(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING_ADDITIONAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                addMappingWithAdditionalInfo(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING_FORCIBLY, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                addMappingForcibly(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING_FORCIBLY_CREDENTIAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                addMappingForciblyWithCredentialInfo(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING_FORCIBLY_ADDITIONAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                addMappingForciblyWithAdditionalInfo(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_REMOVE_MAPPING, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                removeMapping(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_WITH_DRAW_ACCOUT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                withdraw(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ISSUE_TRANSFER_ACCOUNT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                issueTransferAccount(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_QUERY_TRANSFER_ACCOUNT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                queryTransferAccount(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_RENEW_TRANSFER_ACCOUNT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                renewTransferAccount(message);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_TRANSFER_ACCOUNT_WITH_IDP_LOGIN, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                transferAccountWithIdPLogin(message);
            }
        });

        // Synchronous listeners hand their return value straight back to the DelegateManager
        // caller. These five handlers never send a Unity message and report every failure only as
        // an empty string.
        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_MAPPING_LIST, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getAuthMappingList(message);
            }
        });
        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_PROVIDER_USERID, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getAuthProviderUserID(message);
            }
        });
        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_PROVIDER_ACCESSTOKEN, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getAuthProviderAccessToken(message);
            }
        });
        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_PROVIDER_PROFILE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getAuthProviderProfile(message);
            }
        });
        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_BAN_INFO, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getBanInfo(message);
            }
        });
    }


    // 로그인
    private void login(UnityMessage message) {
        // Starts as the empty string and stays so when the key is absent, because optString
        // returns "" for a missing key. The SDK then receives an empty provider name instead of
        // this handler failing.
        String providerName = "";
        try {
            // Malformed jsonData makes the JSONObject constructor throw. The catch replies with
            // code 4 and returns, so the SDK is never called and only one reply goes out for the
            // request.
            JSONObject jsonObj = new JSONObject(message.jsonData);
            providerName = jsonObj.optString("providerName");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // The early return keeps the second try block from running with the default empty
            // provider name after a failed parse.
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            // UnityPlayer.currentActivity is Unity's static reference to its running activity. It
            // is read at call time and handed to the SDK as the host activity.
            Gamebase.login(UnityPlayer.currentActivity, providerName, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    // The payload defaults to an empty string, so when the SDK passes a null token
                    // the reply still carries a non-null string beside whatever exception it
                    // reported.
                    String response = "";

                    if(data != null){
                        // A non-null token is sent as its own toJsonString form. The receiving
                        // side gets the serialised token, not a Java object.
                        response = data.toJsonString();
                    }

                    // The anonymous callback captures message, so the original request's routing
                    // fields remain available whenever the SDK calls back, even after this method
                    // has returned.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Only exceptions thrown synchronously by Gamebase.login land here. Errors the SDK
            // reports later arrive through the callback's exception argument, inside a normal
            // reply.
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Unlike login, the whole jsonData object is treated as the credential map, with no wrapper
     * key around it.
     */
    private void loginWithCredentialInfo(UnityMessage message) {
        Map<String, Object> credentialInfo = new HashMap<>();
        try {
            // Gson fills a raw HashMap target with untyped values. JSON numbers therefore arrive
            // as Double (1 becomes 1.0) and nested objects as Gson's own map type, and the SDK
            // receives the values in that form.
            credentialInfo = new Gson().fromJson(message.jsonData, credentialInfo.getClass());
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            // Java resolves this call to the Map-taking overload of Gamebase.login. The callback
            // handling is identical to the provider-name login.
            Gamebase.login(UnityPlayer.currentActivity, credentialInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String response = "";

                    if(data != null){
                        response = data.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Code 12001 marks a throw from the SDK call. It stays distinct from the code 4 used
            // above for a body Gson could not parse.
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Expects a body such as {"providerName":"p","additionalInfo":{"k":"v"}}. The provider name
     * and the nested object are both read from one parsed JSONObject.
     */
    private void loginWithAdditionalInfo(UnityMessage message) {
        String providerName  = "";
        Map<String, Object> additionalInfo = new HashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            providerName = jsonObj.optString("providerName");
            // optJSONObject returns null when additionalInfo is missing or is not a JSON object,
            // and that value is handed to JsonUtil.toMap as is.
            JSONObject map = jsonObj.optJSONObject("additionalInfo");
            // Any exception from the conversion is caught by the same handler as a JSON syntax
            // error, so it also produces a code 4 reply and no SDK call.
            additionalInfo = JsonUtil.toMap(map);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            // The three-argument form passes the provider name and the converted map together. The
            // reply is built exactly as in login.
            Gamebase.login(UnityPlayer.currentActivity, providerName, additionalInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String response = "";

                    if(data != null){
                        response = data.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Reads nothing from jsonData, so this handler never sends code 4. Only the activity and the
     * callback go to the SDK.
     */
    private void loginForLastLoggedInProvider(UnityMessage message) {
        try {
            Gamebase.loginForLastLoggedInProvider(UnityPlayer.currentActivity, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String response = "";

                    if(data != null){
                        response = data.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Any throw from Gamebase.loginForLastLoggedInProvider itself ends here as a code
            // 12001 reply. The callback is then not relied on for an answer.
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    // 로그아웃
    private void logout(UnityMessage message) {
        try {
            // GamebaseCallback carries only an exception, so the reply's data slot is null here,
            // not the empty string used by the token-returning handlers.
            Gamebase.logout(UnityPlayer.currentActivity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /*******************************************************************************************************
     * 계정 연동/해제 관련 조작
     ******************************************************************************************************/
    private void addMapping(UnityMessage message) {
        // Same parse rule as login: a missing providerName becomes an empty string and is still
        // passed on to the SDK.
        String providerName = "";
        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            providerName = jsonObj.optString("providerName");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            // The AuthToken from the mapping call is serialised with toJsonString when non-null
            // and sent back in the same reply shape as after a login.
            Gamebase.addMapping(UnityPlayer.currentActivity, providerName, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String response = "";

                    if(data != null){
                        response = data.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // The same 12001 code as the login handlers, so the receiver cannot tell from the code
            // alone which SDK call threw; the scheme in the reply identifies it.
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * As in loginWithCredentialInfo, the whole body becomes the credential map through Gson, with
     * numeric values turned into Double.
     */
    private void addMappingWithCredentialInfo(UnityMessage message) {
        Map<String, Object> credentialInfo = new HashMap<>();
        try {
            credentialInfo = new Gson().fromJson(message.jsonData, credentialInfo.getClass());
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            // Java picks the Map overload of Gamebase.addMapping here; the callback and reply are
            // the same as in addMapping.
            Gamebase.addMapping(UnityPlayer.currentActivity, credentialInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String response = "";

                    if(data != null){
                        response = data.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Reads the nested additionalInfo object the same way as loginWithAdditionalInfo, so one body
     * shape serves both schemes.
     */
    private void addMappingWithAdditionalInfo(UnityMessage message) {
        String providerName  = "";
        Map<String, Object> additionalInfo = new HashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            providerName = jsonObj.optString("providerName");
            JSONObject map = jsonObj.optJSONObject("additionalInfo");
            additionalInfo = JsonUtil.toMap(map);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            // Provider name and converted map are passed in that order, matching the login
            // counterpart.
            Gamebase.addMapping(UnityPlayer.currentActivity, providerName, additionalInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String response = "";

                    if(data != null){
                        response = data.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Both fields come from one object, for example {"providerName":"p","forcingMappingKey":"k"}.
     * A missing forcingMappingKey is sent as an empty string.
     */
    private void addMappingForcibly(UnityMessage message) {
        String providerName  = "";
        String forcingMappingKey  = "";
        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            providerName = jsonObj.optString("providerName");
            forcingMappingKey = jsonObj.optString("forcingMappingKey");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            // Provider name first, then the forcing key. The reply carries the resulting AuthToken
            // as JSON or an empty string.
            Gamebase.addMappingForcibly(UnityPlayer.currentActivity, providerName, forcingMappingKey, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String response = "";

                    if(data != null){
                        response = data.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * The credential map here sits under a credentialInfo key and goes through JsonUtil.toMap, not
     * through Gson over the whole body as in addMappingWithCredentialInfo. The two schemes
     * therefore expect different shapes: {"credentialInfo":{...},"forcingMappingKey":"k"} here, a
     * flat credential object there.
     */
    private void addMappingForciblyWithCredentialInfo(UnityMessage message) {
        Map<String, Object> credentialInfo  = new HashMap<>();
        String forcingMappingKey  = "";
        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            // optJSONObject gives null when credentialInfo is absent or not an object, and that
            // result is passed to JsonUtil.toMap unchanged.
            JSONObject map = jsonObj.optJSONObject("credentialInfo");
            credentialInfo = JsonUtil.toMap(map);
            forcingMappingKey = jsonObj.optString("forcingMappingKey");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            // The credential map and the forcing key are the only inputs; no provider name is read
            // for this scheme.
            Gamebase.addMappingForcibly(UnityPlayer.currentActivity, credentialInfo, forcingMappingKey, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String response = "";

                    if(data != null){
                        response = data.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Reads three fields from one object. The map is converted before the strings, so a failing
     * conversion aborts with code 4 before the names are read.
     */
    private void addMappingForciblyWithAdditionalInfo(UnityMessage message) {
        Map<String, Object> additionalInfo = new HashMap<>();
        String providerName  = "";
        String forcingMappingKey  = "";

        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            JSONObject map = jsonObj.optJSONObject("additionalInfo");
            additionalInfo = JsonUtil.toMap(map);
            providerName = jsonObj.optString("providerName");
            forcingMappingKey = jsonObj.optString("forcingMappingKey");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            // Argument order is provider name, forcing key, then the additional map. This differs
            // from addMappingWithAdditionalInfo, where the map directly follows the provider name.
            Gamebase.addMappingForcibly(UnityPlayer.currentActivity, providerName, forcingMappingKey, additionalInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String response = "";

                    if(data != null){
                        response = data.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Parses only providerName, with the same empty-string default as addMapping.
     */
    private void removeMapping(UnityMessage message) {
        String providerName = "";
        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            providerName = jsonObj.optString("providerName");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            // Only an exception comes back, so the reply's data slot is null, as in logout.
            Gamebase.removeMapping(UnityPlayer.currentActivity, providerName, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /*******************************************************************************************************
     * 계정 조작
     ******************************************************************************************************/

    // 게임베이스 단계에서 회원탈퇴
    private void withdraw(UnityMessage message) {
        try {
            // No request fields are read. The reply mirrors logout, with null data and only the
            // SDK's exception.
            Gamebase.withdraw(UnityPlayer.currentActivity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /*******************************************************************************************************
     * 계정 이전 관련 조작
     ******************************************************************************************************/
    // 계정 이전을 위한 계정 발급
    private void issueTransferAccount(UnityMessage message) {
        try {
            // Takes no activity and no request fields. The issued TransferAccountInfo is
            // serialised with toJsonString, or an empty string is sent when the SDK returns none.
            Gamebase.issueTransferAccount(new GamebaseDataCallback<TransferAccountInfo>() {
                @Override
                public void onCallback(TransferAccountInfo transferAccountInfo, GamebaseException exception) {

                    String response = "";

                    if(transferAccountInfo != null){
                        response = transferAccountInfo.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    // 발급된 계정 정보를 조회
    private void queryTransferAccount(UnityMessage message) {
        try {
            // Same reply shape as issueTransferAccount; only the SDK entry point differs, and
            // nothing is parsed from the request.
            Gamebase.queryTransferAccount(new GamebaseDataCallback<TransferAccountInfo>() {
                @Override
                public void onCallback(TransferAccountInfo transferAccountInfo, GamebaseException exception) {

                    String response = "";

                    if(transferAccountInfo != null){
                        response = transferAccountInfo.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    // 발급된 계정의 만료일 연장
    private void renewTransferAccount(UnityMessage message) {
        // Defaults apply when keys are absent: optString gives an empty mode name and optInt gives
        // 0 for the target type.
        String renewalModeType = "";
        int renewalTargetType = 0;
        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            renewalModeType = jsonObj.optString(GameTransferAccount.RENEWAL_MODE_TYPE);
            renewalTargetType = jsonObj.optInt(GameTransferAccount.RENEWAL_TARGET_TYPE);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        // Filled in by the branch chosen below from the mode and the target type.
        TransferAccountRenewConfiguration configuration = null;

        // Enum valueOf matches the constant name exactly and is case-sensitive, so the mode string
        // must be spelled exactly as a RenewalModeType constant.
        RenewalModeType modeType = RenewalModeType.valueOf(renewalModeType);

        // MANUAL builds a configuration from credentials supplied in the request. Every other mode
        // builds an automatic configuration from the target type alone and reads no credentials.
        if(modeType == RenewalModeType.MANUAL) {
            // Target 0 needs only a password; target 1 needs both id and password. Example:
            // {"renewalModeType":"MANUAL","renewalTargetType":1,"accountId":"a","accountPassword":"b"}
            // leads to newManualRenewConfiguration("a", "b").
            if (renewalTargetType == GameTransferAccount.RENEWAL_TARGET_TYPE_PASSWORD) {
                String accountPassword = "";
                try {
                    // Parses jsonData again instead of reusing the earlier object. A missing
                    // accountPassword becomes an empty string and is still used.
                    JSONObject jsonObj = new JSONObject(message.jsonData);
                    accountPassword = jsonObj.optString(GameTransferAccount.ACCOUNT_PASSWORD);
                } catch (Exception e) {
                    Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
                    GamebasePluginUtil.sendMessage(message, 4, domain, e);
                    return;
                }
                configuration = TransferAccountRenewConfiguration.newManualRenewConfiguration(accountPassword);
            } else if (renewalTargetType == GameTransferAccount.RENEWAL_TARGET_TYPE_ID_PASSWORD) {
                String accountId = "";
                String accountPassword = "";
                try {
                    JSONObject jsonObj = new JSONObject(message.jsonData);
                    // Both credential keys are read in one try, so a failure replies with code 4
                    // and returns before any configuration is built.
                    accountId = jsonObj.optString(GameTransferAccount.ACCOUNT_ID);
                    accountPassword = jsonObj.optString(GameTransferAccount.ACCOUNT_PASSWORD);
                } catch (Exception e) {
                    Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
                    GamebasePluginUtil.sendMessage(message, 4, domain, e);
                    return;
                }
                configuration = TransferAccountRenewConfiguration.newManualRenewConfiguration(accountId, accountPassword);
            }
        } else {
            // The switch maps 0 to PASSWORD and 1 to ID_PASSWORD. Any other number, such as 5,
            // falls back to PASSWORD, which matches the initial value.
            RenewalTargetType type = RenewalTargetType.PASSWORD;
            switch (renewalTargetType) {
                case GameTransferAccount.RENEWAL_TARGET_TYPE_PASSWORD:
                    type = RenewalTargetType.PASSWORD;
                    break;
                case GameTransferAccount.RENEWAL_TARGET_TYPE_ID_PASSWORD:
                    type = RenewalTargetType.ID_PASSWORD;
                    break;
                default:
                    type = RenewalTargetType.PASSWORD;
                    break;
            }
            configuration = TransferAccountRenewConfiguration.newAutoRenewConfiguration(type);
        }

        try {
            // The renewed TransferAccountInfo is sent back as JSON, or as an empty string when the
            // SDK returns none.
            Gamebase.renewTransferAccount(configuration, new GamebaseDataCallback<TransferAccountInfo>() {
                @Override
                public void onCallback(TransferAccountInfo transferAccountInfo, GamebaseException exception) {

                    String response = "";

                    if(transferAccountInfo != null){
                        response = transferAccountInfo.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Code 12001 here covers a throw from Gamebase.renewTransferAccount itself. The parse
            // failures earlier in this method all used code 4.
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    // IdP 정보를 이용하여 게임계정 계정을 이전
    private void transferAccountWithIdPLogin(UnityMessage message) {
        // Uses the same accountId and accountPassword keys as manual renewal. Missing keys become
        // empty strings that still reach the SDK.
        String accountId = "";
        String accountPassword = "";
        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            accountId = jsonObj.optString(GameTransferAccount.ACCOUNT_ID);
            accountPassword = jsonObj.optString(GameTransferAccount.ACCOUNT_PASSWORD);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            // Returns an AuthToken rather than a TransferAccountInfo, so the reply payload has the
            // same form as a login reply.
            Gamebase.transferAccountWithIdPLogin(accountId, accountPassword, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {

                    String response = "";

                    if(authToken != null){
                        response = authToken.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }


    /*******************************************************************************************************
     * 유저의 연동 상태를 조회
     ******************************************************************************************************/
    private String getAuthMappingList(UnityMessage message) {
        // A null list and any exception both yield an empty string. An empty list is serialised by
        // Gson as [] and a list of a and b as ["a","b"], so "no list" and "empty list" stay
        // distinguishable.
        try {
            List<String> authMappingList = Gamebase.getAuthMappingList();

            if (authMappingList == null) {
                return "";
            }

            return new Gson().toJson(authMappingList);
        } catch (Exception e) {
            // Synchronous handlers only log a failure; unlike the asynchronous ones, they send no
            // error reply with a code.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }

    private String getAuthProviderUserID(UnityMessage message) {
        try {
            // jsonData is passed straight to the SDK as the provider name, not parsed as JSON, so
            // the request body for this scheme is a bare string.
            String response = Gamebase.getAuthProviderUserID(message.jsonData);

            // A null from the SDK falls through to the empty string at the end, the same result a
            // thrown exception produces.
            if (response != null) {
                return response;
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }

    private String getAuthProviderAccessToken(UnityMessage message) {
        try {
            // Like getAuthProviderUserID, the raw jsonData string is the provider name, and null
            // or failure both yield an empty string.
            String response = Gamebase.getAuthProviderAccessToken(message.jsonData);

            if (response != null) {
                return response;
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }

    private String getAuthProviderProfile(UnityMessage message) {
        try {
            // The raw jsonData string again names the provider. A non-null profile is returned in
            // its own toJsonString form.
            AuthProviderProfile authProviderProfile = Gamebase.getAuthProviderProfile(message.jsonData);

            if (authProviderProfile == null) {
                return "";
            }

            return authProviderProfile.toJsonString();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }

    private String getBanInfo(UnityMessage message) {
        try {
            // Takes no input from the request. A null BanInfo and a thrown exception both give an
            // empty string; any other result is returned as its toJsonString form.
            BanInfo banInfo = Gamebase.getBanInfo();

            if (banInfo == null) {
                return "";
            }

            return banInfo.toJsonString();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }
}
