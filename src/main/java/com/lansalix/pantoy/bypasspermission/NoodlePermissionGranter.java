/*
 * Requests one Android runtime permission for a Unity caller and reports the outcome to the Unity
 * GameObject "NoodlePermissionGranter" as the text PERMISSION_GRANTED or PERMISSION_DENIED.
 * grantPermission turns an integer into a permission name. It answers at once below API 23 or when
 * the permission is already held; otherwise it adds a headless NoodleFragment. The fragment's
 * onStart issues the request, and its result callback reports back and then removes the fragment.
 * The static fields carry the permission name, request code and fragment manager from
 * grantPermission to the fragment, so the fragment always reads the values of the latest call.
 */
package com.lansalix.pantoy.bypasspermission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NoodlePermissionGranter
{

    private static final String UNITY_CALLBACK_GAMEOBJECT_NAME = "NoodlePermissionGranter";
    private static final String UNITY_CALLBACK_METHOD_NAME = "PermissionRequestCallbackInternal";

    private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
    private static final String PERMISSION_DENIED = "PERMISSION_DENIED";

    /**
     * Maps 0, 1 and 2 to write-external-storage, camera and record-audio; any other value, for
     * example 5, is logged and thrown, and grantPermission catches it and reports a denial.
     */
    public static String getPermissionStringFromEnumInt ( int permissionEnum ) throws Exception
    {
        switch ( permissionEnum )
        {
            case 0:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case 1:
                return Manifest.permission.CAMERA;
            case 2:
                return Manifest.permission.RECORD_AUDIO;
            default:
                Log.e("NoodlePermissionGranter", "Error. 1Unknown permissionEnum  " + permissionEnum);
                throw new Exception ( String.format ( "Error. 1Unknown permissionEnum %d", permissionEnum ) );
        }
    }

    /**
     * Shared state, written by grantPermission before the fragment is committed and read later by
     * NoodleFragment; the manager is kept so the fragment can remove itself once the result
     * arrives.
     */
    static FragmentManager fragmentManager;
    static String permissionFromEnumInt;
    static int permissionRequestCode;

    /**
     * The same integer is both the permission index and the request code passed to
     * requestPermissions, so a call with 1 asks for the camera under request code 1.
     */
    public static void grantPermission ( final Activity activity, int permissionRequestCode )
    {
        Log.i("NoodlePermissionGranter", "grantPermission "+permissionRequestCode);

        // Below API 23 permissions are granted at install time, so success is reported without
        // asking.
        if ( Build.VERSION.SDK_INT < 23)
        {
            Log.i("NoodlePermissionGranter", "Build.VERSION.SDK_INT < 23 ("+Build.VERSION.SDK_INT+")");
            UnityPlayer.UnitySendMessage( UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
            return;
        }

        try {
            NoodlePermissionGranter.permissionRequestCode = permissionRequestCode;
            permissionFromEnumInt = getPermissionStringFromEnumInt(permissionRequestCode);
            if ( activity.checkCallingOrSelfPermission(permissionFromEnumInt) == PackageManager.PERMISSION_GRANTED)
            {
                Log.i("NoodlePermissionGranter", "already granted");
                UnityPlayer.UnitySendMessage( UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
                return;
            }

            fragmentManager = activity.getFragmentManager();
            NoodleFragment fragment = new NoodleFragment();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Container id 0 adds the fragment without any view; it exists only to receive the
            // permission result.
            fragmentTransaction.add ( 0, fragment );
            fragmentTransaction.commit();
        }
        catch(Exception e) {
            // Any exception, including an unknown permission index, ends in a denial being sent to
            // Unity.
            Log.w("[NoodlePermissionGranter]", String.format("1Unable to request permission: %s", e.getMessage()));
            UnityPlayer.UnitySendMessage( UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
        }
    }



    public static class NoodleFragment extends Fragment
    {
        @Override
        public void onStart() {
            super.onStart();
            Log.i("NoodlePermissionGranter", "fragment start");

            String[] permissions = {permissionFromEnumInt};
            Log.i("NoodlePermissionGranter", "fragment start " + permissions[0]);
            // Runs once the fragment is attached, so requestPermissions has a host activity to
            // show its dialog from.
            requestPermissions(permissions, permissionRequestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {

            Log.i("NoodlePermissionGranter", "onRequestPermissionsResult");


            // Results for any other request code are ignored, and the fragment then stays
            // attached.
            if (requestCode != permissionRequestCode) return;

            // An empty result array, which Android returns when the request is interrupted, is
            // treated as a denial.
            if ( grantResult.length > 0 && grantResult [ 0 ] == PackageManager.PERMISSION_GRANTED)
            {
                Log.i("NoodlePermissionGranter", "PERMISSION_GRANTED");
                UnityPlayer.UnitySendMessage( UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
            }
            else
            {
                Log.i("NoodlePermissionGranter", "PERMISSION_DENIED");
                UnityPlayer.UnitySendMessage( UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
            }

            // Removing the fragment after reporting keeps a later onStart from asking again.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        }
    }
}
