/*
 * Runs the app's splash screen. It copies feature flags, names and the logo from resources into
 * the static MyConfig store, shows the version name on the Splash view, and starts an update check
 * through AppUpdateView. When MyConfig reports an account and GCMUtils confirms Play Services, it
 * also starts the GCM service and listens for a local "registrationComplete" broadcast. On that
 * broadcast it only logs whether the "sentTokenToServer" preference is set. The receiver is
 * registered while the activity is resumed and removed on pause, and isReceiverRegistered keeps it
 * from being registered twice.
 */
package com.belrilor.TENVISP2PHD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.belrilor.P2P.AppUpdateView;
import com.belrilor.P2P.global.MyConfig;
import com.belrilor.gcm.GCMUtils;
import com.tutk.IOTC.L;

public class SplashActivity extends SherlockActivity {
	/**
	 * Static, so its value is shared by every instance of this activity in the process; when it is
	 * false the splash view is made invisible.
	 */
	private static boolean isFirstLaunch = true;
	/**
	 * Stays empty if the package lookup in onCreate fails, so the splash then shows an empty
	 * version.
	 */
	private String currentVersionString = "";
	final Context context = this;
	
	/**
	 * Created only when the GCM branch in onCreate runs and null otherwise, in which case
	 * registerReceiver and unregisterReceiver do nothing.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * True between a register and the next unregister; onCreate and onResume both call
     * registerReceiver, and this flag stops the second call from registering the same receiver
     * again.
     */
    private boolean isReceiverRegistered;
	/*
     * Debugging
     */
    private final String TAG = "SplashActivity";
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// Must run before the MyConfig.getHasAccount check below, which reads the value this call
		// stores.
		InitGlobalData(this);		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		try {
			currentVersionString = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		// The cast assumes the view with id splash is a Splash; the null check covers layouts
		// without it.
		Splash splash = (Splash) this.findViewById(R.id.splash);
		if (splash != null) {
			splash.setVersion(currentVersionString);
			if (!isFirstLaunch) {
				splash.setVisibility(View.INVISIBLE);
			}
		}
		overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
		//GCM
		
        if(MyConfig.getHasAccount() && GCMUtils.checkPlayServices(getApplicationContext(),this)){
        	// Registering BroadcastReceiver
        	mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Runs on the local "registrationComplete" broadcast and only logs; the flag
                    // read below defaults to false when the preference is absent.
                    L.i(TAG, "register gcm back");
                    
                    SharedPreferences sharedPreferences =
                            PreferenceManager.getDefaultSharedPreferences(context);
                    boolean sentToken = sharedPreferences
                            .getBoolean("sentTokenToServer", false);
                    if(sentToken) L.i(TAG, "has token"+sentToken);
                    else L.i(TAG, "no token");
                }
            };
            // Registers at once so the broadcast is not missed before onResume; the guard then
            // turns the onResume call into a no-op.
            registerReceiver();
            GCMUtils.startGCMService(getApplicationContext());	
        }
        // Runs whether or not the GCM branch ran.
        AppUpdateView appUpdateView = new AppUpdateView(this,this);
        appUpdateView.checkNewVersion();
        
	}

	
	/**
	 * Static so it can be called with any Context. It reads booleans, strings, an integer and the
	 * decoded launcher bitmap from resources and passes each to a MyConfig setter, overwriting
	 * earlier values on every call.
	 */
	public static void InitGlobalData(Context context) {
		// xml resource
		boolean has_update = context.getResources().getBoolean(R.bool.has_check_for_update);
		boolean has_share_photo = context.getResources().getBoolean(R.bool.has_share_photo);
		boolean is_show_p2p_deviceinfo = context.getResources().getBoolean(R.bool.is_show_p2p_deviceinfo);
		boolean is_show_shoppingpager = context.getResources().getBoolean(R.bool.is_show_shoppingpager);
		boolean is_strict_pwd = context.getResources().getBoolean(R.bool.is_strict_pwd);
		boolean has_check_uid = context.getResources().getBoolean(R.bool.has_check_uid);
		boolean has_model_select = context.getResources().getBoolean(R.bool.has_model_select);
		boolean has_feedback = context.getResources().getBoolean(R.bool.has_feedback);

		boolean has_account = context.getResources().getBoolean(R.bool.has_account);
		
		String app_name = context.getResources().getString(R.string.app_name);
		String app_name_apk = context.getResources().getString(R.string.app_name_apk);
		String app_update_sever_name = context.getResources().getString(R.string.app_update_sever_name);
		String app_folder = context.getResources().getString(R.string.app_folder_name);
		String shop_url = context.getResources().getString(R.string.shopping_url);
		Bitmap app_logo = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		
		int logo_res_id = R.drawable.ic_launcher;
		int login_logo_title = R.drawable.login_logo_title;
		
		String gcmDefaultSenderID=context.getResources().getString(R.string.gcm_defaultSenderId);
		
		MyConfig.setHasCheckForUpdate(has_update);
		MyConfig.setHasSharePhoto(has_share_photo);
		MyConfig.setShowP2PDeviceInfo(is_show_p2p_deviceinfo);
		MyConfig.setShowShoppingPager(is_show_shoppingpager);
		MyConfig.setStrictPwd(is_strict_pwd);
		MyConfig.setHasCheckUid(has_check_uid);
		MyConfig.setHasModelSelect(has_model_select);
		MyConfig.setHasFeedback(has_feedback);
		MyConfig.setAppName(app_name);
		MyConfig.setApkName(app_name_apk);
		MyConfig.setAppCheckForUpdateName(app_update_sever_name);
		MyConfig.setFolderName(app_folder);
		MyConfig.setShoppingUrl(shop_url);
		MyConfig.setAppLogo(app_logo);
		MyConfig.setLogoResId(logo_res_id);
		MyConfig.setLoginTitleLogoResId(login_logo_title);
		// The share URL reuses the shopping URL resource.
		MyConfig.setShareUrl(shop_url);

		MyConfig.setDeviceModeListStyle(MyConfig.DEVICE_MODEL_LIST_STYLE.MODEL_BELRILOR);

		MyConfig.setGCMDefaultSenderID(gcmDefaultSenderID);
		
		MyConfig.setHasAccount(has_account);
		// Read from resources here but stored last, after the network-link-check flag.
		int smartlink_type = context.getResources().getInteger(R.integer.smartlink_type);
		
		boolean has_network_link_check=context.getResources().getBoolean(R.bool.has_network_link_check);
		MyConfig.setHasNetworkLinkCheck(has_network_link_check);
		
		MyConfig.setSmartLinkType(smartlink_type);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Uses LocalBroadcastManager, so only broadcasts sent within this process through that manager
	 * reach the receiver.
	 */
	private void registerReceiver(){
        if(!isReceiverRegistered && mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Clears the flag so the next onResume registers the receiver again.
     */
    private void unregisterReceiver(){
        if(mRegistrationBroadcastReceiver!= null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            isReceiverRegistered = false;
        }
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }
    @Override
    protected void onPause(){
        super.onPause();
        unregisterReceiver();
    }
}
