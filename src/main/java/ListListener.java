/**
 * Receiver of list and label scroll events (8224-8226).
 */
public interface ListListener extends EventHandler {
}
