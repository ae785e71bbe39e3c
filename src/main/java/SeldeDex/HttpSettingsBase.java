package SeldeDex;

/** Base of the HTTP settings types; they are copied with clone. */
public class HttpSettingsBase implements Cloneable {
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
