package com.belrilor.P2P;

import com.tutk.IOTC.NSCamera;

/** An MJPEG camera, reached by host and port. */
public class MyMjpegCamera extends NSCamera {
}
