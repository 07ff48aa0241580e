package com.belrilor.P2P;

import android.app.Activity;

/** Searches the LAN for cameras to add; the add screens return to it. */
public class SearchCameraActivity extends Activity {
}
