package com.belrilor.P2P;

import android.app.Activity;

/** Shares a camera with other accounts; started with dev_uid and camera_model. */
public class ShareCameraActivity extends Activity {
}
