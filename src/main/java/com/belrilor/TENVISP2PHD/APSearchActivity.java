package com.belrilor.TENVISP2PHD;

import android.app.Activity;

/** Searches for cameras in access-point mode; AddDeviceActivity opens it for a TH671. */
public class APSearchActivity extends Activity {
}
