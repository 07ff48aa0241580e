/*
 * Checks the shared CameraClient's login against five user and password pairs: testLogin registers
 * a result listener that stores each reported string in a volatile field, and assertLogin clears
 * that field, calls login, waits until it is set and compares it with the expected text.
 */
package com.belrilor.TENVISP2PHD.test;

import android.test.AndroidTestCase;

import com.belrilor.TENVISP2PHD.App;
import com.belrilor.TENVISP2PHD.CameraClient;
import com.belrilor.TENVISP2PHD.R;

import org.json.JSONArray;

public class CameraClientTest extends AndroidTestCase {
  /**
   * Null means no result yet; volatile so the waiting loop sees the listener's write.
   */
  volatile String resultsString_;

  protected void setUp() throws Exception {
    super.setUp();
    System.out.println("setUp");
  }
  
  public void testLogin() {
    System.out.println("testLogin");
    // Added before any assertLogin call, since otherwise the field would stay null and the wait
    // would not end.
    CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener(){
      @Override
      public void serverResult(String resultString, JSONArray resultsArray) {
        System.out.println("assertEquals");
        resultsString_ = resultString;
      }
    });
    assertLogin("", "12", App.getResourceString(R.string.user_empty));
    assertLogin("demouser", "", App.getResourceString(R.string.password_empty));
    assertLogin("demouser", "123", "LOGIN_OK");
    assertLogin("demouser*# ", "123", App.getResourceString(R.string.input_not_special));
    assertLogin("demouser", "12", "LOGIN_FAIL");
  }
  
  private void assertLogin(String userString, String passwordString, String resultString) {
    // Cleared first so a previous case's result is not taken as this one's.
    resultsString_ = null;
    CameraClient.shareCameraClient().login(userString, passwordString);
    // Busy-wait until the server result listener reports back
    while (resultsString_ == null) {}
    assertEquals(resultString, resultsString_);
  }

}
