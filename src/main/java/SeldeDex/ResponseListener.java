/*
 * Callbacks for a received response's status and content details, and for errors.
 */
package SeldeDex;

public interface ResponseListener {
public void fireError(int errorCode, String description);
public void fireResponse(int statusCode, String statusDescription, int contentLength, String contentType, boolean singlePartHeaders);
}
