// Stand-in for a Hami Apps store SDK exception (a billing service not available here).
package net.emome.hamiapps.sdk.exception;

public class AMNeedUpdateException extends Exception {
}
