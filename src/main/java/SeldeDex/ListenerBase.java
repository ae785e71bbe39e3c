package SeldeDex;

/** Marker base of the event listener interfaces. */
public interface ListenerBase extends java.util.EventListener {
}
