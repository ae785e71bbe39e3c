package SeldeDex;

import java.util.Vector;

/** The HTTP/2 header state shared by the frames: the HPACK table and the headers to send. */
class Connection {
	static HeaderTable headerTable = new HeaderTable();
	/** Header objects that the next HEADERS frame encodes. */
	static Vector headers = new Vector();
}
