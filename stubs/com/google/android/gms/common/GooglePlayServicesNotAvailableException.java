// Stand-in for a Google Play services exception (a device service not available here).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
