/* Stand-in for DSBridge's CompletionHandler (wendu.dsbridge, not served by any registry): async reply to a page call. */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
