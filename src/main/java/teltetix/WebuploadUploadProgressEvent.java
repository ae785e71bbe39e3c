/*
 * Argument of WebuploadEventListener.uploadProgress; it declares no members, so it carries no
 * data.
 */
package teltetix;

public class WebuploadUploadProgressEvent
{
}
