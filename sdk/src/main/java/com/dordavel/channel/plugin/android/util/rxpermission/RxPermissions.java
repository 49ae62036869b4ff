/*
 * Wraps the Android runtime permission flow in an Observable. request first checks every
 * permission against its current grant state and answers true at once when all are held. Otherwise
 * it finds or adds a UI-less PermissionsFragment under TAG, gives it a new subject and asks the
 * system through that fragment. The fragment's result callback combines the grant results into one
 * boolean, emits it and completes the subject.
 */
package com.dordavel.channel.plugin.android.util.rxpermission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.dordavel.rx.Observable;
import com.dordavel.rx.subjects.PublishSubject;

/**
 * Asks for runtime permissions and emits once: true when every one is granted. Granted
 * permissions answer at once; the others go through the system dialog, whose answer a headless
 * fragment receives.
 */
public class RxPermissions {
    private static final String TAG = "ChannelRxPermissions";
    private static final int REQUEST_CODE = 42;
    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // With &= the loop visits every permission, but one denial keeps the result false; an
            // empty permissions array leaves it true.
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // commitNow adds the fragment synchronously, so it is already attached when
            // requestPermissions is called on it below.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        PublishSubject<Boolean> result = PublishSubject.create();
        // Each request replaces the fragment's subject, so only the latest caller gets the answer.
        fragment.result = result;
        fragment.requestPermissions(permissions, REQUEST_CODE);
        // take(1) ends the stream after the single result.
        return result.take(1);
    }

    public static class PermissionsFragment extends Fragment {
        private PublishSubject<Boolean> result;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Results with another request code, or arriving before any subject is set, are
            // ignored.
            if (requestCode != REQUEST_CODE || result == null) {
                return;
            }
            // An empty result array counts as denied, not as granted.
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onCompleted();
        }
    }
}
