/*
 * Runs one user-tag operation for the instance's user id against the push server and reports the
 * resulting tag set to a UserTagCallback on the UI thread. execute dispatches on the action
 * string: GET fetches, SET replaces (or clears when no tags are given), ADD and REMOVE change
 * tags, and REMOVE_ALL clears them. Each set, add and remove call is followed by a fresh fetch, so
 * the callback gets the server's current set rather than the modify response. Clearing reports an
 * empty set instead of fetching. Every failure passes through handleError, which delivers a null
 * set.
 */
package com.pridalio.android.push.flow;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.ToastPushConfiguration;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.ToastPushInstance;
import com.pridalio.android.push.tag.UserTagCallback;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.api.UserTags;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashSet;
import java.util.Set;

public class UserTagFlow implements Flow {

    @NonNull
    private final Context context;
    @NonNull
    private final ToastPushInstance pushInstance;
    @NonNull
    private final UserTagCallback callback;
    /**
     * Matched case-sensitively against GET, SET, ADD, REMOVE and REMOVE_ALL; anything else yields
     * 106.
     */
    @NonNull
    private final String action;

    /**
     * May be null or empty; for SET that means clearing every tag.
     */
    @Nullable
    private final Set<String> tags;

    public UserTagFlow(@NonNull Context context, @NonNull ToastPushInstance pushInstance,
                       @NonNull String action, @Nullable Set<String> tags, @NonNull UserTagCallback callback) {
        this.context = context;
        this.pushInstance = pushInstance;
        this.action = action;
        this.tags = tags;
        this.callback = callback;

    }

    @Override
    public void execute() {
        final String userId = pushInstance.getUserId();
        // Tags are keyed by user id, so without one no request is made and 102 is returned.
        if (TextUtil.isEmpty(userId)) {
            deliverResult(new PushResult(102, "User ID is not set."), null);
            return;
        }
        final ToastPushConfiguration configuration = pushInstance.getConfiguration();
        final String appKey = configuration.getAppKey();
        final ServiceZone serviceZone = configuration.getServiceZone();

        // This one request object also serves the follow-up fetch, so the fetch uses the same user
        // id.
        final UserTags request = new UserTags(userId, tags);
        if (this.action.equals("GET")) {
            fetchTags(appKey, serviceZone, request);
        } else if (this.action.equals("SET")) {
            if (tags == null || tags.size() <= 0) {
                //replace할 tags가 없다면 removeAll 해준다.
                removeAllTags(appKey, serviceZone, request);
            } else {
                replaceTags(appKey, serviceZone, request);
            }
        } else if (this.action.equals("ADD")) {
            addTags(appKey, serviceZone, request);
        } else if (this.action.equals("REMOVE")) {
            removeTags(appKey, serviceZone, request);
        } else if (this.action.equals("REMOVE_ALL")) {
            removeAllTags(appKey, serviceZone, request);
        } else {
            deliverResult(new PushResult(106, "Unknown user tag action."), null);
        }
    }

    /**
     * Delivers the server's tag set as the result; it is also the last step of replace, add and
     * remove.
     */
    private void fetchTags(@NonNull final String appKey, @NonNull final ServiceZone zone,
                           @NonNull final UserTags request) {
        PushApiClient tagApiClient = new PushApiClient(context, zone);
        tagApiClient.getUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tagSet) {
                deliverResult(PushResult.newSuccess(), tagSet);
            }

            @Override
            public void onFailure(ToastPushException e) {
                handleError(e);
            }
        });
    }

    private void replaceTags(@NonNull final String appKey, @NonNull final ServiceZone zone,
                             @NonNull final UserTags request) {
        PushApiClient tagApiClient = new PushApiClient(context, zone);
        tagApiClient.setUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tagSet) {
                // The modify response set is ignored, and a separate fetch supplies the tags that
                // are reported.
                fetchTags(appKey, zone, request);
            }

            @Override
            public void onFailure(ToastPushException e) {
                handleError(e);
            }
        });
    }

    private void addTags(@NonNull final String appKey, @NonNull final ServiceZone zone,
                         @NonNull final UserTags request) {
        PushApiClient tagApiClient = new PushApiClient(context, zone);
        tagApiClient.addUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tagSet) {
                // Same pattern as replace: re-fetch so the caller sees the full set after the
                // addition.
                fetchTags(appKey, zone, request);
            }

            @Override
            public void onFailure(ToastPushException e) {
                handleError(e);
            }
        });
    }

    private void removeTags(@NonNull final String appKey, @NonNull final ServiceZone zone,
                            @NonNull final UserTags request) {
        PushApiClient tagApiClient = new PushApiClient(context, zone);
        tagApiClient.removeUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tagSet) {
                // Same re-fetch pattern, reporting whatever tags remain after the removal.
                fetchTags(appKey, zone, request);
            }

            @Override
            public void onFailure(ToastPushException e) {
                handleError(e);
            }
        });
    }

    /**
     * Clears tags in two calls that share one client: fetch the current set, then remove exactly
     * those tags.
     */
    private void removeAllTags(@NonNull final String appKey, @NonNull final ServiceZone zone,
                               @NonNull final UserTags request) {
        final PushApiClient client = new PushApiClient(context, zone);
        client.getUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tagSet) {
                if (tagSet.size() == 0) {
                    //이미 빈 태그 상태이므로 성공 처리
                    deliverResult(PushResult.newSuccess(), new HashSet<String>());
                    return;
                }
                // Removes the fetched tags, not the caller's tags, which may be null for
                // REMOVE_ALL or an empty SET.
                final UserTags removeRequest = new UserTags(request.getUserId(), tagSet);
                client.removeUserTags(appKey, removeRequest, new ApiCallback<Set<String>>() {
                    @Override
                    public void onSuccess(Set<String> tagSet) {
                        // Reports a new empty set directly rather than fetching again.
                        deliverResult(PushResult.newSuccess(), new HashSet<String>());
                    }

                    @Override
                    public void onFailure(ToastPushException e) {
                        handleError(e);
                    }
                });
            }

            @Override
            public void onFailure(ToastPushException e) {
                handleError(e);
            }
        });
    }

    /**
     * Maps 40401 to 102 with a fixed "UserId not found." message; any other code becomes 104 with
     * the exception's own message.
     */
    private void handleError(ToastPushException e) {
        int code = 104;
        String errorMessage = e.getMessage();
        if (e.getCode() == 40401) {
            code = 102;
            errorMessage = "UserId not found.";
        } else if (e.getCode() == 40401) {
            code = 106;
        }
        deliverResult(new PushResult(code, errorMessage, e), null);
    }

    /**
     * Posts to the UI thread so onResult runs there; the tag set is null on every failure path.
     */
    private void deliverResult(@NonNull final PushResult pushResult, final @Nullable Set<String> tags) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(pushResult, tags);
            }
        });
    }
}
