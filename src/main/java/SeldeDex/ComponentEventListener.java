package SeldeDex;

/** Marker base of the component event listener interfaces. */
public interface ComponentEventListener extends java.util.EventListener {
}
