/** Stand-in for RxPermissions 0.10.x (com.tbruyelle.rxpermissions2): the headless fragment that asks Android for permissions and receives the answers. */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class RxPermissionsFragment extends Fragment {

    interface Callback {
        void onResult(List<Permission> permissions);
    }

    private static final class Pending {
        final String[] permissions;
        final Callback callback;

        Pending(String[] permissions, Callback callback) {
            this.permissions = permissions;
            this.callback = callback;
        }
    }

    private final SparseArray<Pending> pending = new SparseArray<>();
    private int lastRequestCode;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Answers at once when all are granted; else asks Android for the missing ones and answers from its result. */
    void request(String[] permissions, Callback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(answers(permissions, new String[0], new int[0]));
            return;
        }
        // Request codes here run from 1 to 255 and then wrap back to 1 (255 % 255 + 1 = 1), one
        // code per pending request, while RxPermissions uses one fixed code and matches answers by
        // permission name.
        lastRequestCode = lastRequestCode % 255 + 1;
        pending.put(lastRequestCode, new Pending(permissions, callback));
        requestPermissions(missing.toArray(new String[0]), lastRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pending request = pending.get(requestCode);
        if (request == null) {
            return;
        }
        pending.remove(requestCode);
        request.callback.onResult(answers(request.permissions, permissions, grantResults));
    }

    /** One answer per requested permission: from the result when it holds one, else from the current state. */
    private List<Permission> answers(String[] requested, String[] resultNames, int[] grantResults) {
        List<Permission> answers = new ArrayList<>();
        for (String name : requested) {
            boolean granted = isGranted(name);
            for (int i = 0; i < resultNames.length && i < grantResults.length; i++) {
                if (name.equals(resultNames[i])) {
                    granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            answers.add(new Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)));
        }
        return answers;
    }
}
