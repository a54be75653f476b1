/**
 * Receiver of the framework's int-coded events.
 */
public interface EventHandler {

    /**
     * Handle an event.
     * @param eventType event code
     * @param key key bit or event parameter
     * @param data event payload, may be null
     * @return true when the event was taken
     */
    boolean handleEvent(int eventType, int key, Object data);
}
