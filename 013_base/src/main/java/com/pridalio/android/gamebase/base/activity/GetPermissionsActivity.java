/*
 * Runs the runtime permission request that PermissionsUtil.requestPermissions starts, reading the
 * permission names from the intent extra and sending one result type back through
 * PermissionsUtil.onRequestPermission. That method calls the stored callback and then clears it,
 * so only the first report after a request reaches the caller. Each path that reaches a result
 * calls finish(), and onDestroy reports DESTROY afterwards, which only has an effect when no
 * earlier result was delivered.
 */
package com.pridalio.android.gamebase.base.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;

/**
 * 권한 획득 기능을 수행하기 위한 화면 구성 클래스
 */
public class GetPermissionsActivity extends AppCompatActivity {
    private static final String TAG = GetPermissionsActivity.class.getSimpleName();

    /**
     * Request code matched in onRequestPermissionsResult; results arriving with any other code are
     * ignored by the switch there.
     */
    private static final int MY_PERMISSION_REQUEST = 0x0A;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "GetPermissionsActivity.onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_permissions);

        // Below Android 6.0 permissions are granted at install, so SUCCESS is reported without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = getIntent();
                ArrayList<String> intentPermissions = intent.getStringArrayListExtra(PermissionsUtil.INTENT_KEY_PERMISSIONS);
                // A missing extra makes intentPermissions null, and the resulting exception is
                // caught and reported as FAIL.
                String[] sArrays = intentPermissions.toArray(new String[intentPermissions.size()]);
                requestPermissions(sArrays, MY_PERMISSION_REQUEST);
            } catch (Exception e) {
                Logger.w(TAG, "Exception : " + e.getMessage());
                requestFinish(PermissionsUtil.RequestResultType.FAIL);
            }
        } else {
            Logger.d(TAG, "Can't request runtime permissions under OS 6.0.");
            requestFinish(PermissionsUtil.RequestResultType.SUCCESS);
        }
    }

    /**
     * 권한 요청 작업을 마무리하는 함수
     *
     * @param requestType 요청 결과 코드 (SUCCESS, FAIL, DESTROY)
     */
    private void requestFinish(PermissionsUtil.RequestResultType requestType) {
        Logger.d(TAG, "requestFinish(" + requestType.toString() + ")");
        // The result is sent before finish(), so the later DESTROY report from onDestroy finds the
        // callback already cleared.
        PermissionsUtil.onRequestPermission(requestType);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PermissionsUtil.onRequestPermission(PermissionsUtil.RequestResultType.DESTROY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d(TAG, "onRequestPermissionsResult(" + requestCode + ", " + permissions.toString() + ", " + grantResults.toString() + ")");

        switch (requestCode) {
            case MY_PERMISSION_REQUEST:
                // An interrupted request delivers no results and is reported as FAIL.
                if (grantResults.length == 0) {
                    requestFinish(PermissionsUtil.RequestResultType.FAIL);
                    return;
                }
                // One refused entry is enough: for grantResults {GRANTED, DENIED} the second
                // element gives FAIL.
                for (int permissionNum : grantResults) {
                    if (permissionNum != PackageManager.PERMISSION_GRANTED) {
                        Logger.d(TAG, "permissionNum : " + permissionNum);
                        requestFinish(PermissionsUtil.RequestResultType.FAIL);
                        return;
                    }
                }

                requestFinish(PermissionsUtil.RequestResultType.SUCCESS);
                break;
        }
    }
}
