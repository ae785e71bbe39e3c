/*
 * Implements an IMAP4 mail client on top of ProtocolClient. Each public operation stores its
 * inputs in fields and calls runAction with an integer action code. executeAction serializes the
 * actions under syncObject, logs in first when no connection is open, and then builds the command
 * for that code in a switch. sendTaggedCommand sends the command and reads lines until the tagged
 * reply arrives. It hands each untagged line to a parser chosen by the pair action/actionStage.
 * The parsers fill shared result fields (message infos, parts, mailboxes, headers, body buffer)
 * and fire events to an ImapListener when one is attached; startIdle, stopIdle and onDataReceived
 * run IMAP IDLE outside that request/response loop.
 */
package SeldeDex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The result fields describe the most recently parsed response, so callers read them after an
 * action returns and before starting the next one.
 */
public class ImapClient extends ProtocolClient
{
	private String aclIdentifier = "";
	private String aclRights = "";
	/**
	 * Code of the running action, or 0 when none is running. Value 53 marks IDLE started by
	 * startIdle, and 52 marks IDLE started as a custom command. executeAction refuses new work
	 * while this is nonzero, except during 52.
	 */
	private int action = 0;
	/**
	 * Sub-state inside an action. It is 29 while SEARCH fetches each hit and 30 while sortIfNeeded
	 * runs SORT. sendTaggedCommand checks it before the action code when routing untagged lines.
	 */
	private int actionStage = 0;
	private String customCommand = "";
	private String mailbox = "Inbox";
	private String mailboxFlags = "";
	private String contentEncoding = "";
	private String charset = "";
    private String mimeType = "";
	private int messageCount = 0;
	private String envelopeDate = "";
	private String internalDate = "";
	private String messageFlags = "";
	private String from = "";
	/**
	 * A value of -1 means no limit; addHeaderEntry compares headers.size() against this value.
	 */
	private int headerLimit = -1;
	private Vector headers = new Vector();
	private String uid = "";
	private String inReplyTo = "";
	private String messageId = "";
	private String cc = "";
	private String to = "";
	private String messageSet = "";
    private String gmailMessageId = "";
    private String gmailThreadId = "";
    private String gmailLabels = "";
	/**
	 * Set together with messageSizeLong from RFC822.SIZE or from a single-part BODYSTRUCTURE size.
	 */
	private long messageSize = 0;
    private long messageSizeLong = 0;
	private String subject = "";
	/**
	 * Raw bytes of a fetched text or part when no output file or stream is in use, and the source
	 * of the message body for APPEND. getBodyText decodes it.
	 */
	private ByteBuffer bodyBuffer = new ByteBuffer();
	/**
	 * Charset that getBodyText passes through mapCharset; an empty value means charsetCodec
	 * decodes the body.
	 */
	private String decodeCharset = "";
	/**
	 * Flat alias/target pairs: index 2k holds an alias and 2k+1 holds the charset name it maps to.
	 */
	private String[] charsetAliases = null;
	private String renameTarget = "";
	private String partId = "";
	private String password = "";
	private int recentCount = 0;
	private String mimePartHeaders = "";
	private String searchCriteria = "";
	private String sortCriteria = "";
	private String serverCapabilities = "";
	/**
	 * Item list sent by FETCH in action 19 (extended by getFetchItems) and, unchanged, by the
	 * per-hit fetches after SEARCH.
	 */
	private String fetchItems = "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE)";

	private boolean idleEnabled = false;
	/**
	 * True when startIdle found no open connection, so the connection it opens is closed again
	 * when IDLE ends or fails to start.
	 */
	private boolean disconnectAfterIdle = false;

	private boolean uidMode = false;
	private boolean peekMode = false;
	private String username = "";
	/**
	 * The raw untagged SEARCH or SORT line of the last search. It is null until the first search,
	 * and searchSimple and action 9 tokenize it.
	 */
	private String searchResponse = null;
	/**
	 * Set only after SELECT or EXAMINE returns OK and cleared when a new connection is opened;
	 * requireSelected gates most message actions on it.
	 */
	private boolean mailboxSelected = false;
	private boolean overwrite = false;
	/**
	 * One-based inclusive byte range for partial fetches. A value of 0 in both fields fetches
	 * everything; actions 21 and 22 turn the range into an IMAP <offset.length> suffix.
	 */
	private long partStart = 0;
	private long partEnd = 0;
	private boolean ignoreEmptyHeaders = false;
	private boolean decodeContent = false;
	private boolean autoDecodeHeaders = true;
	private boolean alwaysReturnUids = false;
	private String uidValidity = "";
    /**
     * When true, a search only records the matching ids as empty MessageInfo entries; when false,
     * each id is fetched with fetchItems.
     */
    private boolean skipFetchAfterSearch = false;
    private String authorizationIdentity = "";
    private boolean unusedFlag = false;

    /**
     * Content-Transfer-Encoding and Content-Type charset of the part, read by parseBodyMime from
     * BODY[part.MIME] during action 50. storePart and parseMessageBody use them only when
     * decodeContent is set.
     */
    private String transferEncoding = "";
    private String mimeCharset = "";

	// Used internally to generate sequential command IDs.
	private int commandTag = 0;

	private ImapListener listener = null;
	/**
	 * Caps for the stored parts, infos and mailboxes: -1 stores all, a positive value stores that
	 * many, and 0 stores none. Listener events fire for every item in any case.
	 */
	private int messagePartLimit = -1;
	private int messageInfoLimit = -1;
	private int mailboxLimit = -1;
	private Vector addresses = new Vector();
	private Vector messageParts = new Vector();
	private Vector messageInfos = new Vector();
	private Vector mailboxes = new Vector();
	/**
	 * When true, mailbox names are encoded on the way out and decoded on the way in by utf7Codec.
	 */
	private boolean utf7MailboxNames = true;
	/**
	 * The same codec object also decodes quoted-printable lines in decodeTransferData, which sets
	 * its direction and format before each such use.
	 */
	private TransferCodec utf7Codec = new TransferCodec(null, new Object());
	private String appendDateTime = "";
	private boolean useAttachmentNameParam = true;
    /**
     * When storeItemName is non-empty, buildStoreArgs sends this item and value instead of FLAGS
     * and messageFlags.
     */
    protected String storeItemName = "";
    protected String storeItemValue = "";
    /**
     * When set and output goes to a file or stream, the header block is written before the fetched
     * text or part.
     */
    private boolean includeHeaders = false;

	// Constructors.
	public ImapClient(Object client, Object eventListener)
	{
		// The client object doubles as the event listener when it implements ImapListener;
		// otherwise no events are fired from this class.
		super(client, eventListener);
		if (client instanceof ImapListener) {
            listener = (ImapListener)client;
        }
		// Sets every field to its default and configures line terminator, buffer size and port
		// 143.
		initState();
	}

	@Override
	public void reset() {
		// Restores the defaults of initState, including remote port 143, without touching anything
		// the superclass keeps.
		initState();
	}

	/**
	 * Repeats the field initializers so that reset returns the client to its constructed state,
	 * then applies the protocol defaults.
	 */
	private void initState() {
		aclIdentifier = "";
		aclRights = "";
		action = 0;
		actionStage = 0;
		customCommand = "";
		mailbox = "Inbox";
		mailboxFlags = "";
		contentEncoding = "";
		charset = "";
        mimeType = "";
		messageCount = 0;
		envelopeDate = "";
		internalDate = "";
		messageFlags = "";
		from = "";
		headerLimit = -1;
		headers = new Vector();
		uid = "";
		inReplyTo = "";
		messageId = "";
		cc = "";
		to = "";
		messageSet = "";
        gmailMessageId = "";
        gmailThreadId = "";
        gmailLabels = "";
		messageSize = 0;
        messageSizeLong = 0;
		subject = "";
		bodyBuffer = new ByteBuffer();
		decodeCharset = "";
		renameTarget = "";
		partId = "";
		password = "";
		recentCount = 0;
		mimePartHeaders = "";
		searchCriteria = "";
		sortCriteria = "";
		serverCapabilities = "";
		fetchItems = "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE)";
		idleEnabled = false;
		uidMode = false;
		peekMode = false;
		username = "";
		searchResponse = null;
		mailboxSelected = false;
		overwrite = false;
		partStart = 0;
		partEnd = 0;
		ignoreEmptyHeaders = false;
		decodeContent = false;
		autoDecodeHeaders = true;
		alwaysReturnUids = false;
		uidValidity = "";
        skipFetchAfterSearch = false;
		authorizationIdentity = "";
        unusedFlag = false;
		transferEncoding = "";
		mimeCharset = "";
		commandTag = 0;
		messagePartLimit = -1;
		messageInfoLimit = -1;
		mailboxLimit = -1;
		addresses = new Vector();
		messageParts = new Vector();
		messageInfos = new Vector();
		mailboxes = new Vector();
		utf7MailboxNames = true;
		utf7Codec = new TransferCodec(null, new Object());
		appendDateTime = "";
		useAttachmentNameParam = true;
        storeItemName = "";
        storeItemValue = "";
        includeHeaders = false;

        // IMAP lines end in CRLF; readLine switches the terminator to EMPTY_BYTES while it reads a
        // literal and then sets CRLF again.
        setLineTerminator(CRLF);
		// Strict mode is set on the fresh codec each time, because initState replaces the codec
		// object.
		utf7Codec.setStrictMode(true);

		// Failures of these two setters are swallowed; defaultPort is assigned directly afterwards
		// either way.
		try {
			setBufferSize(262144);
			setRemotePort(143);
		}
		catch (CertificateException e) { }
		defaultPort = 143;
	}

	@Override
	public void attach(Object newListener) {
		// Keeps a typed reference for the IMAP-specific events, then lets the superclass record
		// the listener as well.
		if (newListener instanceof ImapListener) {
            listener = (ImapListener)newListener;
        }
		super.attach(newListener);
	}

    @Override
    public void setAuthMechanism(int newAuthMechanism) throws CertificateException {
        // Mechanism 6 selects the GSSAPI branch of executeAction; it is refused here before the
        // superclass stores it.
        if (newAuthMechanism == 6) {
            throw new CertificateException(702, "This functionality is not available in the Java edition.");
        }
        super.setAuthMechanism(newAuthMechanism);
    }

    @Override
    public void setCharsetOption(int newCharset) {
        super.setCharsetOption(newCharset);
        // Charset option 0 clears the codec charset and 1 selects ISO-2022-JP; any other value
        // only reaches the superclass.
        if (newCharset == 0) {
            charsetCodec.setCharset(null);
        }
        else if (newCharset == 1) {
            charsetCodec.setCharset("ISO-2022-JP");
        }
    }

    /**
     * Handles a get/set option.
     *
     * @param option Option to get or set.
     */
    @Override
    protected String handleOption(PropertySet option) throws CertificateException {
        // Each named option returns its current value as text when queried and otherwise stores
        // the new value. Unknown names go to the superclass, and the setters fall through to
        // return "".
        if (option.isNamed("AlwaysReturnUIDs")) {
            if (option.isQuery()) {
                return "" + alwaysReturnUids;
            }
            alwaysReturnUids = option.getBoolean();
        }
        else if (option.isNamed("PrivateSimpleSearch")) {
            // Only the query form acts: it runs a search with the stored searchCriteria and
            // returns the matching ids as text. A set does nothing.
            if (option.isQuery()) {
                return searchSimple();
            }
        }
        else if (option.isNamed("FetchOption")) {
            if (option.isQuery()) {
                return fetchItems;
            }
            fetchItems = option.getString();
        }
        else if (option.isNamed("EnableIMAPIDLE")) {
            if (option.isQuery()) {
                return "" + idleEnabled;
            }
            idleEnabled = option.getBoolean();
        }
        else if (option.isNamed("MessagePartLimit")) {
            if (option.isQuery()) {
                return "" + messagePartLimit;
            }
            messagePartLimit = option.getInt();
        }
        else if (option.isNamed("MessageInfoLimit")) {
            if (option.isQuery()) {
                return "" + messageInfoLimit;
            }
            messageInfoLimit = option.getInt();
        }
        else if (option.isNamed("MailboxLimit")) {
            if (option.isQuery()) {
                return "" + mailboxLimit;
            }
            mailboxLimit = option.getInt();
        }
        else if (option.isNamed("HeaderLimit")) {
            if (option.isQuery()) {
                return "" + headerLimit;
            }
            headerLimit = option.getInt();
        }
        else if (option.isNamed("IgnoreEmptyHeaderFields")) {
            if (option.isQuery()) {
                return "" + ignoreEmptyHeaders;
            }
            ignoreEmptyHeaders = option.getBoolean();
        }
        else if (option.isNamed("AuthorizationIdentity")) {
            if (option.isQuery()) {
                return authorizationIdentity + "";
            }
            authorizationIdentity = option.getString();
        }
        else if (option.isNamed("AutoDecodeHeaders")) {
            if (option.isQuery()) {
                return isAutoDecodeHeaders() + "";
            }
            setAutoDecodeHeaders(option.getBoolean());
        }
        else if (option.isNamed("FetchAfterSearch")) {
            if (option.isQuery()) {
                return !skipFetchAfterSearch + "";
            }
            // Stored inverted, so FetchAfterSearch=true means skipFetchAfterSearch=false.
            skipFetchAfterSearch = !option.getBoolean();
        }
        else if (option.isNamed("MessageSizeLong")) {
            if (option.isQuery()) {
                return messageSizeLong + "";
            }
            messageSizeLong = option.getLong();
        }
        else if (option.isNamed("FetchMessageMIMEPartHeaders")) {
            // The query form returns "". The set form treats the raw value as a part id, runs the
            // MIME header fetch at once, and returns the header text it produced.
            if (option.isQuery()) {
                return "";
            }

            fetchMimeHeaders(option.getRawValue());

            return mimePartHeaders;
        }
        else if (option.isNamed("UTF7MailboxNames")) {
            if (option.isQuery()) {
                return utf7MailboxNames + "";
            }
            utf7MailboxNames = option.getBoolean();
        }
        else if (option.isNamed("AppendToMailboxDateTime")) {
            if (option.isQuery()) {
                return appendDateTime;
            }
            appendDateTime = option.getString();
        }
        else if (option.isNamed("UseAttachmentNameParam")) {
            if (option.isQuery()) {
                return useAttachmentNameParam + "";
            }
            useAttachmentNameParam = option.getBoolean();
        }
        else if (option.isNamed("AuthMechanism")) {
            if (option.isQuery()) {
                return getAuthMechanism() + "";
            }
            // Goes through setAuthMechanism, so mechanism 6 is refused here as well.
            setAuthMechanism(option.getInt());
        }
        else if (option.isNamed("IncludeHeaders")) {
            if (option.isQuery()) {
                return includeHeaders + "";
            }
            includeHeaders = option.getBoolean();
        }
        else if (option.isNamed("CharsetAlias")) {
            // Queries rebuild the alias text from the pair array, and sets parse it again; see
            // setCharsetAliases.
            if (option.isQuery()) {
                return getCharsetAliases();
            }
            setCharsetAliases(option.getString());
        }
        else {
            return super.handleOption(option);
        }

        return "";
    }

	// Starts IDLE mode.
	public void startIdle() throws CertificateException {
		// IDLE cannot start while another action is running.
		if (action != 0) {
			throw new CertificateException(312, "Busy performing current action.");
		}

		// Recorded before any action runs, because the CAPABILITY action below connects
		// automatically when needed.
		disconnectAfterIdle = !isConnected();

		try {
			// Find out if the server supports IDLE.
			runAction(54);
			// Action 54 stores the last untagged line, normally "* CAPABILITY ...", in
			// serverCapabilities, and this test is a plain substring search of that line.
			if (serverCapabilities.contains("IDLE") == false) {
				throw new CertificateException(311, "The IMAP server does not support IDLE.");
			}

            // Selects the current mailbox so that the idle updates concern it. Sending IDLE below
            // with readResponse false returns as soon as the command is written, and server lines
            // then arrive through onDataReceived.
            runAction(4);

			// Send the IDLE command without waiting for the response.
			sendTaggedCommand("IDLE", null, null, null, false);
			// Turns on asynchronous receiving so that onDataReceived sees each untagged update
			// while action stays 53.
			setReceiving(true);

			// Tell the component we're in IDLE mode.
			action = 53;
		}
		finally {
			// When any step above threw before action reached 53, a connection that startIdle
			// opened itself is closed again; close errors are dropped so the first exception
			// propagates.
			if (action != 53) {
				if (isConnected() && disconnectAfterIdle) {
					try {
						closeConnection(false, false);
					}
					catch (CertificateException e) {}
				}
			}
		}
	}

	// Ends IDLE mode.
	public void stopIdle() throws CertificateException {
		// Calling this when nothing is running is a no-op. Any other running action is an error,
		// because only action 53 was started by startIdle.
		if (action == 0) {
			return;
		}
		if (action != 53) {
			throw new CertificateException(311, "IDLE has not yet started. Please wait and retry the action.");
		}

		// Send DONE.
		sendRaw("DONE\r\n");
		// DONE carries no tag, so commandTag does not advance, and the tagged completion of IDLE
		// is not read here.
		notifyPITrail(0, "DONE");
		setReceiving(false);
		action = 0;

		// Closes the connection only if startIdle opened it.
		if (disconnectAfterIdle) {
			try {
				closeConnection(false, false);
			}
			catch (CertificateException e) {}
		}
	}
	
	/**
	 * These wrappers each run one action code, whose command appears in executeAction: 10 APPEND,
	 * 12 CHECK, 14 CLOSE, 2 connect and login, 11 COPY, 6 CREATE, 7 DELETE, and 27 STORE +FLAGS
	 * (\Deleted).
	 */
	public void appendMessage() throws CertificateException {
		runAction(10);
	}

	public void checkMailbox() throws CertificateException {
		runAction(12);
	}

	public void closeMailbox() throws CertificateException {
		runAction(14);
	}

	public void connect() throws CertificateException {
		runAction(2);
	}

	public void copyMessages() throws CertificateException {
		runAction(11);
	}

	public void createMailbox() throws CertificateException {
		runAction(6);
	}

	public void deleteMailbox() throws CertificateException {
		runAction(7);
	}

	public void deleteMessages() throws CertificateException {
		runAction(27);
	}

	/**
	 * The identifier is kept in a field because executeAction reads all arguments from fields; the
	 * same holds for setAcl.
	 */
	public void deleteAcl(String p_identifier) throws CertificateException
	{
		aclIdentifier = p_identifier;
		runAction(32);
    }

    public void getAcl() throws CertificateException
    {
        runAction(31);
    }

    public void setAcl(String p_identifier, String p_rights) throws CertificateException
    {
        aclIdentifier = p_identifier;
        aclRights = p_rights;
        runAction(33);
    }

    
    /**
     * Forces the id-only search mode and returns the text after the second space of the search
     * line. For example, "* SEARCH 2 5 9" gives "2 5 9", and a line with fewer than two spaces
     * gives "".
     */
    private String searchSimple() throws CertificateException {
		skipFetchAfterSearch = true;
        
        try {
            search(searchCriteria);

            int start = searchResponse.indexOf(" ");
            if (start == -1) {
                return "";
            }
            start = searchResponse.indexOf(" ", start + 1);
            if (start == -1) {
                return "";
            }

            return searchResponse.substring(start + 1);
        } finally {
            // Leaves skipFetchAfterSearch false after the call whatever it was before.
            skipFetchAfterSearch = false;
        }
    }

    @Override
    public void logout() throws CertificateException
	{
		runAction(3);
	}

	public void examineMailbox() throws CertificateException {
		runAction(5);
	}

	public void expunge() throws CertificateException {
		runAction(13);
	}

	public void fetchHeaders() throws CertificateException {
		runAction(20);
	}

	public void fetchMessages() throws CertificateException {
		// Cleared so that a message whose BODYSTRUCTURE carries no CHARSET does not inherit the
		// charset of the previous fetch.
		charset = "";
		mimeCharset = "";
		runAction(19);
	}

	public void fetchPart(String p_partId) throws CertificateException  {
		// The local file check runs before any network traffic, so nothing is fetched when the
		// target exists and overwriting is off.
		if (!overwrite && localFile.length() > 0) {
			File f = new File(localFile);
			if (f.exists()) {
				throw new CertificateException(318, "LocalFile already exists and Overwrite is False.");
			}
		}

		setPartId(p_partId);

		// With decodeContent, action 50 first fetches BODY[part.MIME] so that storePart knows the
		// transfer encoding and parseMessageBody knows the charset of this part.
		if (decodeContent) {
			transferEncoding = "";
			mimeCharset = "";

			runAction(50);
		}

		try {
			// If they want to include the headers
			// and if we will be writing to a file (as opposed to an in-memory buffer),
			// fetch the headers first.
			if (isWritingToOutput() && includeHeaders) {
				// Rewinds a local file to offset 0, writes the part's MIME headers through action
				// 51 and processBody, and only then appends the body.
				try {
					if (localFile.length() != 0) {
						setOutputPosition(0);
					}
				}
				catch (CertificateException e) {
					setError(e);
					reportError(e);
				}
				executeAction(51, p_partId);
			}

			// Action 22 fails with code 315 when partId is empty or partEnd is less than
			// partStart.
			runAction(22);
		}
		finally {
			// The output is closed even when a fetch throws; executeAction also closes it for
			// actions 21 and 22.
			closeOutput();
		}
	}

	/**
	 * Same flow as fetchPart, except that the header block comes from the whole message (action
	 * 20) and the body from action 21.
	 */
	public void fetchText() throws CertificateException {
		if (!overwrite && localFile.length() > 0) {
			File f = new File(localFile);
			if (f.exists()) {
				throw new CertificateException(318, "LocalFile already exists and Overwrite is False.");
			}
		}

		try {
			// If they want to include the headers
			// and if we will be writing to a file (as opposed to an in-memory buffer),
			// fetch the headers first.
			if (isWritingToOutput() && includeHeaders) {
				try {
					if (localFile.length() != 0) {
						setOutputPosition(0);
					}
				}
				catch (CertificateException e) {
					setError(e);
					reportError(e);
				}
				// Action 20 routes its response through parseUidFetch and processBody, which write
				// the header lines to the output.
				runAction(20);
			}

			runAction(21);
		}
		finally {
			closeOutput();
		}
	}

	public void listMailboxes() throws CertificateException {
		runAction(15);
	}

	public void listSubscribed() throws CertificateException {
		runAction(16);
	}

	public String encodeText(String text) throws CertificateException
	{
		return MimeEncoder.encode(text);
	}

	/**
	 * Copies first and then flags the source messages \Deleted; they stay in the source mailbox
	 * until an expunge.
	 */
	public void moveMessages() throws CertificateException {
		runAction(26);
	}

	public void noop() throws CertificateException {
		runAction(1);
	}

	public void renameMailbox(String p_renameTarget) throws CertificateException {
		renameTarget = p_renameTarget;
		runAction(8);
	}

	/**
	 * Replaces the flags with messageFlags; removeFlags uses the stored messageFlags too, while
	 * addFlags first stores its argument.
	 */
	public void setFlags() throws CertificateException {
		runAction(23);
	}

	/**
	 * A null criteria string is sent as an empty string, so its argument is written as "".
	 */
	public void search(String p_searchCriteria) throws CertificateException
	{
		if (p_searchCriteria == null) {
            p_searchCriteria = "";
        }
		searchCriteria = p_searchCriteria;
		runAction(9);
	}

	public void selectMailbox() throws CertificateException
	{
		runAction(4);
	}

	public void addFlags(String p_messageFlags) throws CertificateException
	{
		messageFlags = p_messageFlags;
		runAction(24);
	}

	public void subscribeMailbox() throws CertificateException
	{
		runAction(17);
	}

	public void removeFlags() throws CertificateException
	{
		runAction(25);
	}

	public void unsubscribeMailbox() throws CertificateException
	{
		runAction(18);
	}

	/**
	 * When a stream is attached, localFile is cleared so that later fetches write to the stream
	 * instead of a file.
	 */
	public void fetchToStream(OutputStream p_foutStream) throws CertificateException {
		setOutputStream(p_foutStream);
		if (outputStream != null) {
            localFile = "";
        }
	}

	public void fetchMimeHeaders(String p_sPartId) throws CertificateException {
		// Calls executeAction directly because runAction always passes an empty part argument.
		executeAction(51, p_sPartId);
	}

	public boolean isPeek()
	{
		return peekMode;
	}

	public void setPeek(boolean p_peekMode) throws CertificateException
	{
		peekMode = p_peekMode;
	}

	public void setPartStart(long p_partStart) throws CertificateException
	{
		partStart = p_partStart;
	}

	public long getPartStart()
	{
		return partStart;
	}

	public void setPartEnd(long p_partEnd) throws CertificateException
	{
		partEnd = p_partEnd;
	}

	public long getPartEnd()
	{
		return partEnd;
	}

	public void runCustomCommand(String p_customCommand) throws CertificateException
	{
		// Null becomes "", but the IDLE test below still reads the argument itself.
		customCommand = (p_customCommand != null) ? p_customCommand : "";

        // With EnableIMAPIDLE on, a custom IDLE command becomes action 52, which blocks until
        // another call sends DONE; every other custom command is sent as is through action 28.
        if (idleEnabled && p_customCommand.equalsIgnoreCase("IDLE")) {
            runAction(52);
        }
        else {
            runAction(28);
        }
	}

	public String getMailbox()
	{
		return mailbox;
	}

	public void setMailbox(String p_mailbox) throws CertificateException
	{
		// Null becomes "". The name is quoted and encoded only when a command is built, by
		// quoteMailbox.
		mailbox = (p_mailbox != null) ? p_mailbox : "";
	}

	public String getFlags()
	{
		return mailboxFlags;
	}

	public Vector getAddresses()
	{
		return addresses;
	}

	public Vector getMessageInfos()
	{
		return messageInfos;
	}

	public int getMessageInfoCount()
	{
		return messageInfos.size();
	}

	public Vector getMessageParts()
	{
		return messageParts;
	}

	public int getMessagePartCount()
	{
		return messageParts.size();
	}

	public Vector getMailboxes()
	{
		return mailboxes;
	}

	public int getMailboxCount()
	{
		return mailboxes.size();
	}

	public int getPort()
	{
		return getRemotePort();
	}

	public void setPort(int p_port) throws CertificateException
	{
		setRemotePort(p_port);
	}

	public String getHost()
	{
		return getRemoteHost();
	}

	public void setHost(String p_host) throws CertificateException
	{
		setRemoteHost(p_host);
	}

	public String getContentEncoding()
	{
		return contentEncoding;
	}

    public String getMimeType() {
        return mimeType;
    }

	public int getMessageCount()
	{
		return messageCount;
	}

	public String getEnvelopeDate()
	{
		return envelopeDate;
	}

	public String getInternalDate()
	{
		return internalDate;
	}

	public String getMessageFlags()
	{
		return messageFlags;
	}

	public void setMessageFlags(String p_messageFlags) throws CertificateException
	{
		messageFlags = (p_messageFlags != null) ? p_messageFlags : "";
	}

	public String getFrom()
	{
		return from;
	}

	public Vector getHeaders()
	{
		return headers;
	}

	/**
	 * One "Name: Value" line per header with no folding; APPEND uses the folded form instead.
	 */
	public String getHeadersText()
	{
		return formatHeaders(false);
	}

	public void addHeader(String newElement)
	{
		// Have the header parsed.
		HeaderList.parseInto(headers, newElement);
	}

	public String getUid()
	{
		return uid;
	}

	public String getInReplyTo()
	{
		return inReplyTo;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public String getCc()
	{
		return cc;
	}

	public String getTo()
	{
		return to;
	}

	public String getMessageSet()
	{
		return messageSet;
	}

	public void setMessageSet(String p_messageSet) throws CertificateException
	{
		messageSet = (p_messageSet != null) ? p_messageSet : "";
	}

	public long getMessageSize()
	{
		return messageSize;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getBodyText()
	{
        try {
            // A body whose charset came from BODYSTRUCTURE or the MIME headers is decoded with
            // that charset after alias mapping; otherwise charsetCodec decodes the body.
            if (decodeCharset.length() > 0) {
                return CodecUtils.decode(bodyBuffer.toByteArray(), mapCharset(decodeCharset));
            }
            return charsetCodec.decode(bodyBuffer.toByteArray());
        }
        catch (Exception e) {
            // Decoding failures are reported through onError. If onError throws, that exception
            // escapes without being declared; otherwise the bytes are decoded again with a null
            // charset.
            CertificateException ce = new CertificateException(e);

            try {
                onError(ce.getCode(), ce.getMessage());
            }
            catch (CertificateException ex) {
                // Passed on unchanged, without declaring it.
                throw rethrowUnchecked(ex);
            }

            return CodecUtils.decode(bodyBuffer.toByteArray(), null);
        }
	}

	public void setBodyText(String p_bodyText) throws CertificateException
	{
		String bodyText = (p_bodyText != null) ? p_bodyText : "";
		// Encodes with charsetCodec and clears decodeCharset, so getBodyText decodes the text back
		// with the same codec.
		bodyBuffer.set(charsetCodec.encode(bodyText));
		decodeCharset = "";
	}

	public void setDecodeContent(boolean p_decodeContent)
	{
		decodeContent = p_decodeContent;
	}

	public boolean isDecodeContent()
	{
		return decodeContent;
	}

	public void setAutoDecodeHeaders(boolean p_autoDecodeHeaders)
	{
		autoDecodeHeaders = p_autoDecodeHeaders;
	}

	public boolean isAutoDecodeHeaders()
	{
		return autoDecodeHeaders;
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}

	public void setOverwrite(boolean p_overwrite)
	{
		overwrite = p_overwrite;
	}

	public void setPartId(String p_partId) throws CertificateException
	{
		partId = (p_partId != null) ? p_partId : "";
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String p_password) throws CertificateException
	{
		password = (p_password != null) ? p_password : "";
	}

	public int getRecentCount()
	{
		return recentCount;
	}

	public String getSortCriteria()
	{
		return sortCriteria;
	}

	public void setSortCriteria(String p_sortCriteria) throws CertificateException
	{
		if (p_sortCriteria == null) {
            p_sortCriteria = "";
        }
		// Strips any number of outer parentheses, dropping a closing one when it is present. For
		// example, "((DATE))" becomes "(DATE)" and then "DATE"; "(DATE" becomes "DATE", and "("
		// becomes "".
		while (p_sortCriteria.startsWith("("))
		{
			int i = p_sortCriteria.length();

			// Strip the outer parentheses, if present.
			if (p_sortCriteria.charAt(i - 1) == ')')
				i--;
			p_sortCriteria = p_sortCriteria.substring(1, i);
		}
		sortCriteria = p_sortCriteria;
	}

	public boolean isUidMode()
	{
		return uidMode;
	}

	public String getUidValidity()
	{
		return uidValidity;
	}

	public void setUidMode(boolean p_uidMode) throws CertificateException
	{
		uidMode = p_uidMode;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String p_username) throws CertificateException
	{
		username = (p_username != null) ? p_username : "";
	}

    @Override
    protected String decodeBytes(byte[] data, int offset, int count) {
        return charsetCodec.decodeRange(data, offset, count);
    }

    @Override
    protected int getExtraBytes() {
        return 0;
    }

    /**
     * Protected hook applied only to plain SEARCH criteria, not to the criteria of a SORT.
     */
    protected String prepareSearchCriteria(String criteria) {
        return criteria;
    }

	/**
	 * Reads the next line from the server. Any IMAP string literal announced
	 * as {Size} at the end of a line is read in and appended, with its line
	 * breaks intact.
	 */
	@Override
	void readLine() throws CertificateException {
		// Text and part fetches read their literal line by line in parseMessageBody, which counts
		// the bytes itself, so no literal is assembled here.
		if (action == 21 || action == 22) {
			// We are transferring a body part; it is collected line by line.
			super.readLine();
			return;
		}

		// Collects the response line together with every literal it announces, so the parsers see
		// one string containing the CRLFs.
		StringBuffer sb = new StringBuffer();

		while (true) {
			super.readLine();
			sb.append(lastLine);

			// Only a line ending in "}" announces a literal; the loop goes on after each literal
			// because the rest of the response follows it.
			if (!lastLine.endsWith("}")) {
				break;
			}

			// IMAP string specifier is present.
			int point = lastLine.lastIndexOf("{") + 1;
			// Size between the last "{" and the final "}". For example, "* 1 FETCH (BODY[HEADER]
			// {342}" gives 342, and a size that is not a number throws NumberFormatException.
			int sze = Integer.parseInt(lastLine.substring(point, lastLine.length() - 1));
			// Restores the line break that ended the announcing line, because the literal starts
			// after it.
			sb.append("\r\n");
			// The transfer events of direction 1 compute their percentage against this size.
			transfers[1].totalSize = sze;
			// A "{0}" literal adds nothing; reading simply continues with the next line.
			if (sze > 0) {
				// We have a string literal to read in.
				if (action != 19) {
					// Action 19 reads its BODYSTRUCTURE and envelope literals without transfer
					// events, which the body fetches use for progress.
					notifyStartTransfer(1);
				}

				// With an empty terminator, readAvailable does not split on line ends, so the
				// literal can be taken from inputBuffer by count.
				setLineTerminator(EMPTY_BYTES);

				// Keeps reading until exactly sze characters are collected, and takes at most
				// sizeLeft from the buffer each time, so data after the literal stays in
				// inputBuffer for the next super.readLine.
				synchronized (syncObject) {
					int l = 0;
					while (l < sze) {
						int sizeLeft = sze - l;
						// Reports how many literal characters are still expected.
						LicenseChecker.setPending(sizeLeft);

						setReceiving(true);

						readAvailable();

						if (inputBuffer.length() > 0) {
							int data = Math.min(sizeLeft, inputBuffer.length());
							l += data;

							String s = inputBuffer.substring(0, data);
							inputBuffer.remove(0, data);
							if (action != 19) {
								notifyTransfer(1, l, s);
							}

							sb.append(s);
						}
					}
					// Receiving stops and the line terminator returns to CRLF only after the whole
					// literal is in.
					setReceiving(false);
				}
				if (action != 19) {
					notifyEndTransfer(1);
				}
				LicenseChecker.setPending(0);
				setLineTerminator(CRLF);
			}
		}

		// The assembled text replaces lastLine, so the parsers see the announcing line, the
		// literal and the tail of the response in one string.
		lastLine = sb.toString();
	}

	// Helper functions.
	static int parseInt(String temp) {
		// Returns 0 for null, "NIL", empty or any text that is not a number, so missing counts
		// read as 0.
		try {
			return Integer.parseInt(temp);
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Same fallback to 0 as parseInt, for sizes that may exceed the int range.
	 */
	static long parseLong(String temp) {
		try {
			return Long.parseLong(temp);
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Reads the list as alternating name and value tokens and returns the first value whose name
	 * matches case-insensitively, after header decoding. A trailing name without a value ends the
	 * search with "".
	 */
	private String findParameter(String temp, String param) {
		ResponseTokenizer izer = new ResponseTokenizer(temp, true);
		while (izer.hasMore()) {
			String name = izer.next();
			if (!izer.hasMore()) {
				return "";
            }
            
			String val = izer.next();
			if (name.equalsIgnoreCase(param)) {
				return decodeHeaderValue(val);
			}
		}
		return "";
	}

	/**
	 * Skips the tokens that begin with "(" (the nested part structures) and returns the first
	 * other token unquoted. In a multipart BODYSTRUCTURE that token is the subtype, such as
	 * ALTERNATIVE.
	 */
	private String getBodyStructureType(String f) {
		StringBuffer sb = new StringBuffer();
		ResponseTokenizer izer = new ResponseTokenizer(f, true);

		String temp = null;
		while (izer.hasMore() && (temp == null || temp.startsWith("("))) {
            temp = izer.nextToken(false);
        }
        
		if (temp != null) {
			ResponseTokenizer.readQuoted(temp, 0, sb);
        }
        
		return sb.toString();
	}

	// Implementation of IMAP commands
	private void parseSelectResponse() {
		// Handles the untagged lines of SELECT, EXAMINE, NOOP and IDLE: "* FLAGS (...)", "* 12
		// EXISTS", "* 3 RECENT" and "* OK [UIDVALIDITY n] ...".
		ResponseTokenizer izer = new ResponseTokenizer(lastLine);

		izer.next(); // "*"

		String temp = izer.next();
		String rspType = izer.next();
		// For FLAGS the second token is the keyword and the third is the flag list, while for
		// EXISTS and RECENT the number comes first.
		if (temp.equalsIgnoreCase("FLAGS")) {
			mailboxFlags = rspType;
		} else if (rspType.equalsIgnoreCase("EXISTS")) {
			messageCount = parseInt(temp);
		} else if (rspType.equalsIgnoreCase("RECENT")) {
			recentCount = parseInt(temp);
		} else if (temp.equalsIgnoreCase("OK")) {
			// Could be a UIDVALIDITY response code
			String lowName = lastLine.toLowerCase();
			// Searches a lowercased copy so the response code matches in any case; the indexes are
			// then used on the original line.
			int pos = lowName.indexOf("uidvalidity");
			if (pos == -1) {
				return;
			}
			pos += "uidvalidity".length();
			int endPos = lastLine.indexOf("]", pos);
			if (endPos == -1) {
				return;
			}
			// The text between the keyword and "]". For example, "* OK [UIDVALIDITY 42] ok" gives
			// "42".
			uidValidity = lastLine.substring(pos, endPos).trim();
		}
	}

	private void parseListResponse() throws CertificateException {
		// EXISTS, RECENT and EXPUNGE lines can arrive in the middle of a LIST reply; they update
		// the counters and are not added as mailboxes.
		if (isStatusResponse()) {
			return;
        }
        
		ResponseTokenizer izer = new ResponseTokenizer(lastLine);

		izer.next(); // "*"
		izer.next(); // LIST

		String flags = izer.next();
		String delimiter = izer.next();
		// Layout of the line: "*", "LIST", attribute list, hierarchy delimiter, name. The name is
		// decoded from modified UTF-7 when that option is on.
		String name = parseMailboxName(izer.next());
		addMailbox(name, delimiter, flags);
	}

	/**
	 * Set the charset aliases
	 * 
	 * @param charsets
	 *            comma-delimited list of charset aliases, with mapping
	 *            separated by '=', e.g."extended=extended0,extended2=extended"
	 */
	private void setCharsetAliases(String charsets) {
		// Text without any "=" clears all aliases, so a single name cannot be set on its own.
		if (CodecUtils.isNullOrEmpty(charsets) || !charsets.contains("=")) {
			charsetAliases = null;
			return;
		}

		String[] splits = CodecUtils.split(charsets, ",", true, false);
		// Two slots per comma-separated entry. For example, "a=b,c" becomes {"a","b","c","c"},
		// where a bare name maps to itself, and slots of entries that match neither form stay
		// null.
		charsetAliases = new String[splits.length * 2];
		for (int j = 0; j < splits.length; j++) {
			String[] charbreak = CodecUtils.split(splits[j], "=", true, false);
			if (charbreak.length == 2 ||
				(charbreak.length == 1 && !CodecUtils.isNullOrEmpty(charbreak[0]))) {
				charsetAliases[j * 2] = charbreak[0];
				// The target is the right-hand side, or the name itself when no "=" was given.
				charsetAliases[(j * 2) + 1] = charbreak.length == 2 ? charbreak[1] : charbreak[0];
			}
		}
	}

	/**
	 * Get the comma-delimited array of charset aliases, with mapping separated
	 * by '='.
	 * 
	 * @return comma-delimited list of charset aliases, with mapping separated by
	 *         '=', e.g."extended=extended0,extended2=extended"
	 */
	private String getCharsetAliases() {
		if (charsetAliases == null || charsetAliases.length < 2) {
			return "";
		}
		String result = "";
		// Pairs with a null or empty alias add nothing but the separating comma.
		for (int j = 0; j < charsetAliases.length - 1; j += 2) {
			if (result.length() > 0) {
				result += ",";
			}
			if (!CodecUtils.isNullOrEmpty(charsetAliases[j])) {
				result += charsetAliases[j] + "=";
				result += charsetAliases[j + 1];
			}
		}
		return result;
	}

	/**
	 * Gets the actual name of the requested charset.
	 */
	private String mapCharset(String charset) {
		if (charsetAliases != null && charsetAliases.length >= 2 &&
			charset != null) {
			for (int j = 0; j < charsetAliases.length - 1; j += 2) {
				// The first exact, case-sensitive match wins; a charset without an alias is
				// returned unchanged.
				if (charset.equals(charsetAliases[j])) {
					return charsetAliases[j + 1];
				}
			}
		}
		return charset;
	}

    /**
     * Reads an IMAP address structure: display name, source route, local part, host. The name is
     * header-decoded and the address is built as local@host.
     */
    private EmailAddress parseAddress(String temp) {
		ResponseTokenizer izer = new ResponseTokenizer(temp, true);

        StringBuffer ret = new StringBuffer();

		String name = decodeHeaderValue(izer.next());

		// Skip source route.
		izer.next();

		String localName = izer.next();
		String serverName = izer.next();

		return new EmailAddress(name, localName + "@" + serverName, "", 0);
    }

    private String parseAddressList(String temp) {
		temp = nullToEmpty(temp);
		// NIL (mapped to "" by nullToEmpty) and "()" both mean no addresses.
		if (temp.length() > 0 && !temp.equals("()")) {
			ResponseTokenizer izer = new ResponseTokenizer(temp, true);

			String address = izer.nextToken(false);
			StringBuffer ret = new StringBuffer(parseAddress(address).format());

			// Each nested address is formatted and joined with ", ", and the loop ends when the
			// tokenizer returns an empty token.
			while ((address = izer.nextToken(false)).length() > 0) {
				ret.append(", ");
				ret.append(parseAddress(address).format());
			}

			return ret.toString();
		}

		return "";
	}

    private Vector parseAddresses(String temp) {
        Vector retVector = new Vector();

		temp = nullToEmpty(temp);
		// Same walk as parseAddressList, but the EmailAddress objects are kept so that their types
		// can be set.
		if (temp.length() > 0 && !temp.equals("()")) {
			ResponseTokenizer izer = new ResponseTokenizer(temp, true);
			String address = izer.nextToken(false);

			retVector.addElement(parseAddress(address));

			while ((address = izer.nextToken(false)).length() > 0) {
                retVector.addElement(parseAddress(address));
			}
		}

        return retVector;
	}

	/**
	 * The envelope fields are in this order: date, subject, from, sender, reply-to, to, cc, bcc,
	 * in-reply-to and message-id. Sender and reply-to are skipped.
	 */
	private void parseEnvelope(String temp) {
		ResponseTokenizer izer = new ResponseTokenizer(temp, true);

		envelopeDate = nullToEmpty(izer.next());
		subject = decodeHeaderValue(izer.next());
		from = parseAddressList(izer.nextToken(false));
		izer.nextToken(false); // sender
		izer.nextToken(false); // reply-to
		String toList = izer.nextToken(false);
		String ccList = izer.nextToken(false);
		to = parseAddressList(toList);
		cc = parseAddressList(ccList);

        // The to, cc and bcc recipients are added to addresses with types 0, 1 and 2; from is kept
        // only as formatted text.
        Vector v = parseAddresses(toList);

		for (int j = 0; j < v.size(); j++) {
			EmailAddress addr = ((EmailAddress)v.elementAt(j));
			addr.setType(0);
			addresses.add(addr);
		}
        
        v = parseAddresses(ccList);

		for (int j = 0; j < v.size(); j++) {
			EmailAddress addr = ((EmailAddress)v.elementAt(j));
			addr.setType(1);
			addresses.add(addr);
		}
        
        // The token after cc is the bcc list.
        v = parseAddresses(izer.nextToken(false));

		for (int j = 0; j < v.size(); j++) {
            EmailAddress addr = ((EmailAddress)v.elementAt(j));
			addr.setType(2);
			addresses.add(addr);
		}
        
		// NIL becomes "" for both reply references.
		inReplyTo = nullToEmpty(izer.next());
		messageId = nullToEmpty(izer.next());
	}

	private boolean isStatusResponse() {
		// True for the EXISTS, RECENT and EXPUNGE lines that can arrive in the middle of any
		// reply; parsers use it to skip those lines.
		return handleStatusUpdate("");
	}

	/**
	 * Tokens two and three are read because EXISTS, RECENT and EXPUNGE put the number first.
	 * expect names more response types to count as handled; action 9 passes "FETCH" so that stray
	 * FETCH updates are not taken as the search result.
	 */
	private boolean handleStatusUpdate(String expect) {
		ResponseTokenizer izer = new ResponseTokenizer(lastLine);

		izer.next(); // "*"

		String temp = izer.next();
		String rspType = izer.next();
		if (rspType.equalsIgnoreCase("EXISTS")) {
			messageCount = parseInt(temp);
			return true;
		}
		if (rspType.equalsIgnoreCase("RECENT")) {
			recentCount = parseInt(temp);
			return true;
		}
		if (rspType.equalsIgnoreCase("EXPUNGE")) {
			return true;
        }
        
		if (CodecUtils.isNullOrEmpty(expect) == false && expect.indexOf(rspType) >= 0) {
			return true;
        }

		return false;
	}

	private void parseBodyStructure(String bodyStructure) {
		ResponseTokenizer izer = new ResponseTokenizer(bodyStructure, true);
		// Parts are rebuilt from scratch for every message, so getMessageParts shows the last
		// parsed structure.
		messageParts.clear();

		String initToken = izer.nextToken(false);
		// A nested list as the first token means multipart; the parts are numbered "1", "2", and
		// so on, and parseBodyPart handles each one.
		if (initToken.startsWith("(")) {
			String typeOfPart = getBodyStructureType(bodyStructure);
			mimeType = "multipart/" + typeOfPart;

			for (int j = 1; initToken.startsWith("("); j++) {
				parseBodyPart(initToken, j + "", typeOfPart);
				initToken = izer.nextToken(false);
			}
		}
		else {
			// For a single part, the type, subtype and CHARSET parameter are taken. For example,
			// ("TEXT" "PLAIN" ("CHARSET" "UTF-8") NIL NIL "7BIT" 120 4) gives mimeType TEXT/PLAIN,
			// charset UTF-8, encoding 7BIT and size 120.
			mimeType = initToken + "/" + izer.next();

			charset = findParameter(izer.next(), "CHARSET");

			// Content description
			izer.next(); 
			// Content id
			izer.next(); 

			contentEncoding = izer.next();
			// This overwrites any RFC822.SIZE already read on the same line with the body size.
			messageSize = messageSizeLong = parseLong(izer.next());
		}
	}

	private void parseBodyPart(String bpart, String partIndexString,
		String parentType) {

		ResponseTokenizer izer = new ResponseTokenizer(bpart, true);

		String initToken = izer.nextToken(false);

		if (initToken.startsWith("(")) {
			// multipart body.

			String bTyp = getBodyStructureType(bpart);
			// Nested parts get dotted numbers: the children of part "2" become "2.1", "2.2", and
			// so on.
			String prefix = partIndexString.length() != 0 ? partIndexString + "." : partIndexString;

			for (int j = 1; initToken.startsWith("("); j++) {
				parseBodyPart(initToken, prefix + j, bTyp);
				initToken = izer.nextToken(false);
			}
		} else { // single body part.
			// The type is lowercased, so the part types stored for nested parts are always
			// lowercase.
			String primary = initToken.toLowerCase();
			String secondary = izer.next().toLowerCase();
			String part = primary + "/" + secondary;

			// psStr is the parameter list, passed on as contentType, and pdStr is the description,
			// passed on as description.
			String psStr = izer.next();

			String pdStr = nullToEmpty(izer.next());

			// content id
			izer.next();

			String cte = izer.next();

			long psInt = parseLong(izer.next());

			// An enclosed message carries envelope, body structure and line count after the common
			// fields; the part is recorded first and its own structure is parsed next.
			if (part.equalsIgnoreCase("message/rfc822")) {
				izer.next(); // skip envelope
				initToken = izer.nextToken(false); // body structure
				izer.next(); // size of part in lines

				if (izer.hasMore()) {
					// md5 digest
					izer.next(); 
				}

				// For message/rfc822 the disposition argument is the token after the digest, if
				// any, and the file name is always "".
				addMessagePart(partIndexString, psInt, part, "", cte, psStr,
					parentType, pdStr, izer.hasMore() ? nullToEmpty(izer.next()) : "");

				// A missing inner structure ends the walk here. Otherwise a single-part inner body
				// becomes X.1, and the children of a multipart inner body become X.1, X.2 and so
				// on.
				if (initToken.length() == 0) {
					return;
				}

				// Parse the body structure of the enclosed message.
				parseBodyPart(initToken,
					initToken.length() > 1 && initToken.charAt(1) != "(".charAt(0) ? partIndexString + ".1" : partIndexString,
					"");
			} else {
				String paramName = "";
				try {
					// Strips the outer parentheses from the parameter list; a list shorter than
					// two characters leaves the name empty.
					paramName = psStr.substring(1, psStr.length() - 1);
				} catch (IndexOutOfBoundsException ex) {
					// assume no name
				}

				// Text parts carry an extra line-count field before the digest.
				if (part.startsWith("text/")) {
					izer.next(); // text lines
				}

				if (izer.hasMore()) {
					izer.next(); // md5 digest if present
				}

				String disposition = "";
				if (izer.hasMore()) {
					// Disposition and Disposition Parameter(s)
					disposition = nullToEmpty(izer.next());
				}

				// The NAME parameter is the first choice of file name. The disposition is searched
				// when NAME is absent, or always when useAttachmentNameParam is false, because &&
				// binds tighter than ||.
				String name = findParameter(paramName, "NAME");

				// get attachment name from disposition filename if required.
				if (useAttachmentNameParam == false || name.length() == 0 &&
					disposition.length() > 0) {
					// The first pass looks for FILENAME, and the second for the extended FILENAME*
					// form, which is decoded when autoDecodeHeaders is on.
					String paramToFind = "FILENAME";

					// Try to find regular attachment name, failing that try
					// FILENAME*?=ISO-8859-1''Test_document.pdf
					for (int attempt = 0; attempt < 2; attempt++) {
                        if (attempt != 0) {
                            paramToFind += "*";
                        }
                        
						String filename = "";
						ResponseTokenizer dispIzer = new ResponseTokenizer(disposition, true);
						// Searches each token of the disposition, so the parameter list after the
						// disposition type is found.
						while (dispIzer.hasMore() && filename.length() == 0) {
                            filename = findParameter(dispIzer.next(), paramToFind);
						}
						if (filename.length() > 0) {
                            if (attempt != 0 && autoDecodeHeaders) {
							    filename = decodeFilename(filename);
                            }
                            // A found name replaces NAME only when decoding left it non-empty, and
                            // the search stops at the first hit in either case.
                            if (filename.length() > 0) {
                                name = filename;
                            }

							break;
						}
					}
				}

				addMessagePart(partIndexString, psInt, part, name, cte, psStr,
					parentType, pdStr, disposition);
			}
		}
	}

	/**
	 * Decodes an extended parameter of the form charset'language'value with %XX escapes. For
	 * example, "utf-8''a%20b.txt" gives charset "utf-8" and value "a b.txt".
	 */
	private String decodeFilename(String filename) {
		if (CodecUtils.isNullOrEmpty(filename)) {
            return filename;
        }

		String fileCharset = "";
		int firstQuote = filename.indexOf("'");
		int lastQuote = filename.lastIndexOf("'");
		// The charset is split off only when two distinct quote marks are present; otherwise the
		// whole text is the value and fileCharset stays "".
		if (firstQuote != lastQuote && firstQuote != -1 && lastQuote != -1) {
			fileCharset = filename.substring(0, firstQuote);
			filename = filename.substring(lastQuote + 1);
		}
        
        if (CodecUtils.isNullOrEmpty(filename))
            return filename;

		// The asterisk indicates that the filename is encoded.
		// Could be ISO-8859-1 (charset)''Letters_with_accent_mark_é.txt
		// where é is encoded using %ab format.
		byte[] bytes = CodecUtils.getBytes(filename, charsetCodec.getCharset());
		ByteBuffer bb = new ByteBuffer();
		for (int a = 0; a < bytes.length; a++) {
			byte b = bytes[a];
			// A "%" needs two characters after it; a trailing "%4" is copied as it is.
			if (b != '%' || a + 2 >= bytes.length) {
				bb.appendByte(b);
			} else {
				String tmpStr = charsetCodec.decodeRange(bytes, a + 1, 2);
				// The two hex digits become one byte. For example, "%20" becomes 0x20, and the
				// index skips past both digits.
				b = (byte) (CodecUtils.parseHex(tmpStr) & 0xff);
				bb.appendByte(b);
				a += 2;
			}
		}
        
        // The collected bytes are decoded with the charset named in the value.
        filename = CodecUtils.decode(bb.toByteArray(), fileCharset);
		return filename;
	}

	private void parseFetchBody() throws CertificateException {
		// Counter updates among the FETCH replies only update the counters.
		if (isStatusResponse()) {
			return;
        }
        
		ResponseTokenizer izer = new ResponseTokenizer(lastLine);

		izer.next(); // "*"
		String msgNo = izer.next(); // message sequence number
		izer.next(); // "FETCH"

		// The item list in parentheses is tokenized again on its own, so the item names and values
		// can be read in pairs.
		izer = new ResponseTokenizer(izer.nextToken(false), true);

		// Action 50 only needs the MIME headers of a part; every other fetch here describes a
		// whole message.
		if (action == 50) {
			parseBodyMime(izer);
		} else {
			// When the requested items include a body structure but this FETCH line has none, as
			// in a flags-only update, no MessageInfo is added.
			if (fetchItems.contains("BODY") && !lastLine.contains("BODY")) {
                return;
            }

			parseFetchedMessage(msgNo, izer);
		}
	}

	/**
	 * Walks the item/value pairs of one FETCH line and returns when the items run out.
	 */
	private void parseBodyMime(ResponseTokenizer p_izer) {
		while (true) {
			String itemName = p_izer.next();

			if (itemName.length() <= 0) {
                return;
            }

			String temp = p_izer.nextToken(false);

			// Only the BODY[part.MIME] item of the current partId is used, and only when
			// decodeContent is on.
			if (decodeContent && 
				itemName.equalsIgnoreCase("BODY[" + partId + ".MIME]")) {

				// Parse transfer encoding to reverse it.
				HeaderList mimeHeaders = new HeaderList(temp);

				// The last Content-Transfer-Encoding header wins, and the charset parameter of
				// Content-Type is kept for parseMessageBody.
				for (int i = 0; i < mimeHeaders.size(); i++) {
					String headerName = mimeHeaders.getName(i);
					if (headerName.equalsIgnoreCase("Content-Transfer-Encoding")){
						transferEncoding = mimeHeaders.getValue(i);
					}
					else if (headerName.equalsIgnoreCase("Content-Type")) {
						// Extract charset if present so that the string can be
						// converted to a string by using its native encoding set.
						Vector params = HeaderParameter.parseList(mimeHeaders.getValue(
							i));
						for (int x = 0; x < params.size(); x++) {
							HeaderParameter gh = (HeaderParameter)params.elementAt(x);
							if (gh.hasName("charset")) {
								mimeCharset = gh.getValue();
							}
						}
					}
				}
			}
		}
	}

	private void parseBodySection() {
		// Clears the header list so that it holds only the headers of this part.
		headers.clear();

		ResponseTokenizer izer = new ResponseTokenizer(lastLine);

		izer.next(); // "*"
		izer.next(); // message sequence number
		izer.next(); // "FETCH"

		izer = new ResponseTokenizer(izer.nextToken(false), true);

		while (true) {
			String temp = izer.next();
			if (temp.length() <= 0) {
				break;
			}
			// The first BODY item holds the part headers; processBody splits them into fields and
			// writes them to the output when headers are included.
			if (temp.startsWith("BODY")) {
				temp = izer.nextToken(false);
				mimePartHeaders = temp.trim();
				processBody(mimePartHeaders);
				break;
			}
		}
	}

	private void parseFetchedMessage(String msgNo, ResponseTokenizer izer) throws CertificateException {
		// The sequence number stands in as uid until a UID item on the same line replaces it.
		uid = msgNo;
		subject = "";
		mimeType = "";
		contentEncoding = "";
		inReplyTo = "";
		messageId = "";
		messageFlags = "";
        from = "";
		to = "";
		cc = "";
		envelopeDate = "";
		internalDate = "";
		bodyBuffer = new ByteBuffer();
		decodeCharset = "";
        gmailMessageId = "";
        gmailThreadId = "";
        gmailLabels = "";
		headers.clear();
		messageSize = 0;
		// Each FETCH line starts with empty fields, so values from the previous message cannot
		// leak into this one.
		addresses = new Vector();

		while (true) {
			String temp = izer.next();
			if (temp.length() <= 0) {
				break;
			}

			// The value is read as a whole token, so parenthesized items such as ENVELOPE arrive
			// as one string.
			String val = izer.nextToken(false);

			if (temp.equalsIgnoreCase("UID")) {
				uid = val;
			}
			else if (temp.equalsIgnoreCase("FLAGS")) {
				messageFlags = nullToEmpty(val);
			}
			else if (temp.equalsIgnoreCase("INTERNALDATE")) {
				internalDate = nullToEmpty(val);
			}
			else if (temp.equalsIgnoreCase("RFC822.SIZE")) {
				messageSize = messageSizeLong = parseLong(val);
			}
			else if (temp.equalsIgnoreCase("ENVELOPE")) {
				parseEnvelope(val);
			}
            else if (temp.equalsIgnoreCase("BODY") || temp.equalsIgnoreCase("BODYSTRUCTURE")) {
                parseBodyStructure(val);
            }
            else if (temp.equalsIgnoreCase("X-GM-THRID")) {
                gmailThreadId = nullToEmpty(val);
            }
            else if (temp.equalsIgnoreCase("X-GM-MSGID")) {
                gmailMessageId = nullToEmpty(val);
            }
            else if (temp.equalsIgnoreCase("X-GM-LABELS")) {
                // Labels are decoded like mailbox names.
                gmailLabels = parseMailboxName(nullToEmpty(val));
            }
		}
		// One MessageInfo per FETCH line; the envelope date is passed in the internal-date
		// position.
		addMessageInfo(uid, subject, envelopeDate, from, messageFlags, messageSize, gmailMessageId, gmailThreadId, gmailLabels);
	}

	private void parseUidFetch() {
		if (isStatusResponse()) {
			return;
        }
        
		// The header list shows only the last message of a multi-message header fetch.
		headers.clear();

		ResponseTokenizer izer = new ResponseTokenizer(lastLine);

		izer.next(); // "*"
		izer.next(); // message sequence number
		izer.next(); // "FETCH"

		izer = new ResponseTokenizer(izer.nextToken(false), true);

		while (true) {
			// Item names are uppercased so that BODY[HEADER], BODY.PEEK[HEADER] and RFC822.HEADER
			// all match the prefix tests below.
			String temp = izer.next().toUpperCase();
			if (temp.length() <= 0) {
                break;
            }
            
			String val = izer.nextToken(false);

			if (temp.equals("UID")) {
				uid = val;
			}
			else if (temp.startsWith("BODY") || temp.startsWith("RFC822")) {
				// The value is trimmed, which drops the blank line after the header block before
				// it is split into lines.
				processBody(val.trim());
			}
		}
	}

	private void processBody(String body) {
		int byteCount = 0;

		// Keep track of the amount of data downloaded.
		if (includeHeaders && isWritingToOutput()) {
			// The total counts every line plus CRLF and one final CRLF, which equals length+4 for
			// text without a trailing break. For example, "A: 1\r\nB: 2" has length 10: two lines
			// of 4+2 plus 2 give 14.
			transfers[1].totalSize = body.length() + 4;
			notifyStartTransfer(1);
		}

		// Line breaks are normalized first, so a lone LF or CR still separates header lines.
		String[] bodySplit = CodecUtils.splitAll(CodecUtils.normalizeLineBreaks(body), "\r\n");

		for (int j = 0; j < bodySplit.length; j++) {
			// If they want the headers written as we fetch and
			// if we are writing to an output (as opposed to a buffer),
			// write each header line as we process it.
			if (includeHeaders && isWritingToOutput()) {
				// Write errors are recorded and reported but do not stop the header parse.
				try {
					writeOutput(CodecUtils.getBytes(bodySplit[j], charsetCodec.getCharset()), CRLF);
				} catch (CertificateException e) {
					setError(e);
					reportError(e);
				}

				byteCount += bodySplit[j].length() + 2;

				notifyTransfer(1, byteCount, bodySplit[j] + "\r\n");
			}

			String temp = "";
			String temp2 = bodySplit[j];
			// A line that starts with whitespace, or has no colon, keeps an empty name and is
			// appended to the previous field as a folded line.
			if (Character.isWhitespace(bodySplit[j].charAt(0)) == false) {
				int pos = bodySplit[j].indexOf(":");

				// The name is the text before the first colon and the value is everything after
				// it.
				if (pos > 0) {
					temp = temp2.substring(0, pos);
					temp2 = temp2.substring(pos + 1);
				} else if (pos == 0 && ignoreEmptyHeaders) {
					// With IgnoreEmptyHeaderFields, a line such as ":x" is stored as a field named
					// "x" with an empty value.
					temp = temp2.substring(pos + 1).trim();
					temp2 = "";
				}
			}
			String decoded = decodeHeaderValue(temp2);

			// The third argument tells addHeaderEntry whether decoding left the value equal to its
			// trimmed raw form.
			addHeaderEntry(temp, decoded, decoded.equals(temp2.trim()));
		}

		// A closing CRLF after the header block separates it from the body written next.
		if (includeHeaders && isWritingToOutput()) {
			try {
				writeOutput(EMPTY_BYTES, CRLF);
			}
			catch (CertificateException e) {
				setError(e);
				reportError(e);
			}

			byteCount += 2;

			notifyTransfer(1, byteCount, "\r\n");

			notifyEndTransfer(1);
		}
	}

	private byte[] decodeTransferData(int encoding, String data) {
		byte[] revTemp;

		// Code 1 is base64. Any other code is handed to utf7Codec as its format; storePart passes
		// 2 for quoted-printable.
		if (encoding == 1) {
			// base64
			revTemp = CodecUtils.decodeBase64(data);
		} else {
			// The codec is switched to decoding each time, because quoteMailbox uses it for
			// encoding.
			utf7Codec.setEncode(false);
			utf7Codec.setInput(charsetCodec.encode(data));
			utf7Codec.setFormat(encoding);

			try {
				utf7Codec.process();
			} catch (CertificateException ex) {
				setError(ex);
				reportError(ex);
				// A decode error is reported and null is returned, so storePart stores the raw
				// line instead.
				return null;
			}
			revTemp = utf7Codec.getOutput();
		}

		return revTemp;
	}

	// Stores one line of a fetched message text or body part, either in the
	// output or in the body buffer.
	private void storePart(String sLine, int totalSize) {
		String transferEncoding;
		boolean addCRLF;
		byte[] revTemp = null;

		try {
			transferEncoding = "";

			// Has transfer encoding to be reversed?
			if (decodeContent) {
				// A text fetch uses the encoding from the message BODYSTRUCTURE, and a part fetch
				// uses the one read by action 50.
				if (action == 21) {
					transferEncoding = contentEncoding;
				} else {
					transferEncoding = this.transferEncoding;
				}
			}

			// Without an encoding to reverse, the line is stored as it is and its CRLF is
			// restored.
			if (transferEncoding == null || transferEncoding.length() <= 0) {
				addCRLF = true;
			} else {
				if (transferEncoding.equalsIgnoreCase("quoted-printable")) {
					revTemp = decodeTransferData(2, sLine);
					// A trailing "=" is a soft line break in quoted-printable, so no CRLF is added
					// and the next line continues the same text line.
					addCRLF = !sLine.endsWith("=");
				} else if (transferEncoding.equalsIgnoreCase("base64")) {
					revTemp = decodeTransferData(1, sLine);
					// Decoded base64 lines are joined without line breaks.
					addCRLF = false;
				} else {
					// The 7bit, 8bit and binary encodings need no decoding. Any other name is
					// reported through onError, and if that throws, the catch below reports it and
					// the line is not stored.
					if (!transferEncoding.equalsIgnoreCase("7bit")
						&& !transferEncoding.equalsIgnoreCase("8bit")
						&& !transferEncoding.equalsIgnoreCase("binary")) {
						onError(317, "Unknown content encoding \""
							+ transferEncoding + "\".");
					}
					revTemp = null;
					addCRLF = true;
				}
			}
		} catch (CertificateException e) {
			reportError(e);
			setError(e);
			return;
		}

		// No decoded bytes means the raw line is stored, encoded with charsetCodec.
		if (revTemp == null) {
			revTemp = charsetCodec.encode(sLine);
		}

		if (addCRLF) {
			byte[] temp2 = new byte[revTemp.length + 2];

			System.arraycopy(revTemp, 0, temp2, 0, revTemp.length);
			System.arraycopy(CRLF, 0, temp2, revTemp.length, 2);
			// The CRLF is also added to the text passed to the transfer event.
			sLine += "\r\n";
			revTemp = temp2;
		}

      	// The bytes go to the output file or stream when one is open and to bodyBuffer otherwise.
      	if (isWritingToOutput()) {
            try {
				writeOutput(revTemp, EMPTY_BYTES);
            }
            catch (CertificateException e) {
                setError(e);
                reportError(e);
            }
        }
        else {
            bodyBuffer.append(revTemp);
        }

		// totalSize is the running byte count that parseMessageBody passes in, so the percentage
		// follows the literal size.
		notifyTransfer(1, totalSize, sLine);
    }
    

	private void parseMessageBody() throws CertificateException {
		int iLen = 0;//the length of the string sent after the header
		int l = 0;  //the length of all the strings read in for the value of this header
		// Counter updates in the middle of the body reply are skipped.
		if (isStatusResponse()) {
            return;
        }

		// In actions 21 and 22 readLine leaves the literal unread, so its size still ends the line
		// here. For example, "... BODY[TEXT] {120}" gives iLen 120.
		if (lastLine.endsWith("}")) {// IMAP string specifier is likely
			int index = lastLine.lastIndexOf("{");

			String temp = lastLine.substring(index + 1, lastLine.length() - 1);
			iLen = Integer.parseInt(temp);
		} else {
			// Might be an email client that's not IMAP standards compliant
			// Search for the ending parenthesis
			int parenthesesCount = 0; // Number of open parentheses

			// Ignore parentheses inside quoted strings
			boolean quoted = false;
			// Counts the parentheses outside quoted strings and skips escaped characters inside
			// them, to find out whether the content came inline.
			for (int j = 0; j < lastLine.length(); j++) {
				char ch = lastLine.charAt(j);
				if (ch == '"') {
					quoted = !quoted;
				} 
				else if (quoted && ch == '\\') {
                    j++;
                }
				else if (ch == '(') {
                    parenthesesCount++;
                }
				else if (ch == ')') {
                    parenthesesCount--;
                }
			}

			ResponseTokenizer izer = new ResponseTokenizer(lastLine);
			String lastToken = izer.lastQuoted();
			// Balanced parentheses mean the content, if any, is the last quoted string on the
			// line; an unbalanced line is stored whole.
			if (parenthesesCount == 0) {
				// There is no message body for this message.
				if (CodecUtils.isNullOrEmpty(lastToken)) {
                    return;
                }
                
				// If it is a simple quoted string, then the parentheses count should be 0
				// Get the quoted string
				int index = lastLine.lastIndexOf(lastToken);
				// The token must follow a quote mark, or it was not a quoted body; in that case
				// nothing is stored.
				if (index <= 0 || lastLine.charAt(index - 1) != '"') {
                    return;
                }
                
				lastLine = lastToken;
			} 
			// -1 marks inline content; its transfer total is -1, and storePart is called once with
			// count 0.
			iLen = -1;
		}

        // A fresh buffer per message, so getBodyText returns only this message's text.
        bodyBuffer = new ByteBuffer();

		// If writing to an output without the headers, clear the existing file now.
		if (isWritingToOutput() && !includeHeaders) {
			// Without headers the local file is rewound here. With headers, fetchText or fetchPart
			// has already rewound it before writing them, and rewinding again would erase them.
			try {
				if (localFile.length() != 0) {
					setOutputPosition(0);
                }
			} catch (CertificateException e) {
				setError(e);
				reportError(e);
			}
		}

		transfers[1].totalSize = iLen;

		notifyStartTransfer(1);
		if (iLen < 0) {
			// The content is already in the current line.
			storePart(lastLine, 0);
        }
        else {
			// Reads until the announced size is used up, counting 2 for each CRLF.
			while (l < iLen) {
				readLine();

				// If the server returns more data than it said it would,
				// cut the line to the announced size.
				if (lastLine.length() + l > iLen) {
                    // The last line is cut to the remaining size. For example, with {10}, the line
                    // "abcd" gives l=6, then "efgh)" is cut to "efgh" and l=12, which ends the
                    // loop and drops the ")".
                    lastLine = lastLine.substring(0, iLen - l);
                }
				l += lastLine.length() + 2; //add 2 for the CRLF

				storePart(lastLine, l);
			}
		}

		notifyEndTransfer(1);

		// A text fetch decodes with the BODYSTRUCTURE charset, a decoded part fetch with the MIME
		// charset from action 50, and anything else with charsetCodec.
		if (action == 21 && charset.length() > 0) {
            decodeCharset = charset;
        }
		else if (decodeContent && mimeCharset.length() > 0) {
            decodeCharset = mimeCharset;
        }
        else {
            decodeCharset = "";
        }
	}

	private void parseAclResponse() throws CertificateException {
		if (isStatusResponse()) {
            return;
        }
        
		ResponseTokenizer izer = new ResponseTokenizer(lastLine);

		izer.next(); // "*"

		izer.next(); // "ACL"

		// Layout: "*", "ACL", mailbox, then identifier/rights pairs; each pair is reported to the
		// listener and nothing is stored.
		String mBoxName = parseMailboxName(izer.next());

		while (izer.hasMore()) {
			String identifier = izer.next();
			String rights = izer.next();

			notifyMailboxACL(mBoxName, identifier, rights);
		}
	}

	// Sends a raw line and reads the server's reply.
	private void sendRawLine(String rawLine, boolean expectOk) throws CertificateException {
        // Used for the SASL exchanges: one untagged line is sent and one reply line is read.
        notifyPITrail(0, rawLine);
        sendLineAndRead(rawLine, "\r\n");

        notifyPITrail(1, lastLine);
        // When a final reply is expected, it must be the tagged OK of the AUTHENTICATE command,
        // for example "3 OK ..."; anything else is a protocol error.
        if (expectOk && !lastLine.startsWith(commandTag + " OK "))  {
            throw new CertificateException(311, "IMAP protocol error. " + lastLine + ".");
        }
    }

	/**
	 * Builds "<tag> COMMAND a1 a2 {n}". Empty arguments are sent as "", and null arguments are
	 * left out. For example, tag 7, APPEND and a 120-byte literal give "7 APPEND <mailbox> {120}".
	 */
	private void sendTaggedCommand(String command, String a1, String a2, String literal, boolean readResponse) throws CertificateException {
		String temp;

		// Generate the command tag.
		StringBuffer cmd = new StringBuffer();
		// Each command takes the next number as its tag; the loop below waits for a line that
		// starts with this tag.
		temp = CodecUtils.toDecimal(++commandTag);
		cmd.append(temp).append(' ').append(command);

		if (a1 != null) {
			cmd.append(" ");
			cmd.append(a1.length() <= 0 ? "\"\"" : a1);
		}
		if (a2 != null) {
			cmd.append(" ");
			cmd.append(a2.length() <= 0 ? "\"\"" : a2);
		}

		if (literal != null) {
			// The literal size counts the encoded bytes, not the characters, so non-ASCII text is
			// announced correctly.
			int literalLength = charsetCodec.encode(literal).length;
			cmd.append(" {").append(literalLength).append("}");
		}

		// Output the command.
        String cmdLine = cmd.toString();
        notifyPITrail(0, cmdLine);
        
		// Send string plus CRLF in same write.
        sendRaw(cmdLine + "\r\n");

        // With readResponse false the call only sends; startIdle uses this and reads no reply.
        if (readResponse) {
            readLine();
		}
		// Before the literal is sent, the first reply line, normally the "+" continuation, has
		// already been read above.
		if (literal != null) {
			notifyPITrail(1, lastLine);

			// Argument is present in command.
			notifyPITrail(0, literal);
			sendRaw(literal);

			// The CRLF after the literal ends the command line that the literal belongs to.
			sendBytes(CRLF);
		}

		// Read from IMAP server until we see the tagged line
		// which marks the end of the response.
		while (readResponse) {
            // Every reply line goes to the protocol trail before it is dispatched.
            notifyPITrail(1, lastLine);

			if (lastLine.startsWith("*")) {
				// Handle zero or more untagged response lines.
				if (actionStage == 30) {
					// During the SORT of sortIfNeeded, "* SORT 3 1 2" becomes messageSet "3,1,2",
					// and a line without ids gives "". Within action 9 the line is kept as
					// searchResponse instead.
					if (action != 9) {
						// Get the list of message numbers that resulted from a sort.
						setMessageSet(lastLine.startsWith("* SORT ") ? lastLine.substring(7).replace(' ', ',') :
																   "");
					}
					else {
						// Store the search response for later processing
						searchResponse = lastLine;
					}
				}
				else {
					// Untagged lines are routed by action code; codes without a case, such as
					// CREATE or the custom command, have their untagged lines ignored.
					switch (action) {
						case 1:
						case 4:
						case 5:
						case 52:
							parseSelectResponse();
							break;
						case 9:
							// In stage 29 the per-hit fetches of a search are in progress, so each
							// line is a FETCH reply.
							if (actionStage == 29) {
								parseFetchBody();
								break;
							}
							// Lines that only update counters, or stray FETCH updates, are not
							// taken as the search result.
							if (!handleStatusUpdate("FETCH")) {
								// Store the search response for later processing
								searchResponse = lastLine;
							}
							break;
						case 31:
							parseAclResponse();
							break;
						case 54:
							// Keeps the whole line, so startIdle's test is a substring search over
							// it.
							serverCapabilities = lastLine;
							break;
						case 15:
						case 16:
							parseListResponse();
							break;
						case 19:
						case 50:
							parseFetchBody();
							break;
						case 20:
							parseUidFetch();
							break;
						case 21:
						case 22:
							parseMessageBody();
							break;
						case 51:
							parseBodySection();
							break;
						default:
							break;
					}
				}
			} 
			else if (lastLine.startsWith("+")) { // Handle continuation request
				// During login a continuation returns at once, so the SASL branch can answer the
				// challenge left in lastLine; in other actions the continuation is skipped and
				// reading goes on.
				if (action == 2) {
					return;
				}
			} else if (lastLine.startsWith(temp)) {
				// Handle status info for tagged response
				if (lastLine.startsWith(temp + " OK ") == false) {
					// NO, BAD or any other status on the tagged line raises code 311 with the
					// server's text.
					throw new CertificateException(311, "IMAP protocol error. " + lastLine + ".");
				}
				return;
			}
            
			// Only the tagged reply or a login continuation ends the loop.
			readLine();
		}
	}

	/**
	 * These helpers always wait for the full tagged reply.
	 */
	private void sendCommandNoArgs(String p_simpleCommand) throws CertificateException {
		sendCommandWithLiteral(p_simpleCommand, null, null, null);
    }
    
	private void sendCommandWithArg(String p_command, String p_arg) throws CertificateException {
		sendCommandWithLiteral(p_command, p_arg, null, null);
	}

	private void sendCommandWithArgs(String p_command, String p_arg1,
										String p_arg2)
										throws CertificateException {
		sendCommandWithLiteral(p_command, p_arg1, p_arg2, null);
	}

	private void sendCommandWithLiteral(String p_command, String p_arg1,
										 String p_arg2, String p_literal)
										 throws CertificateException {
		sendTaggedCommand(p_command, p_arg1, p_arg2, p_literal, true);
	}

	void requireSelected() throws CertificateException {
		// Set only once SELECT or EXAMINE has returned OK.
		if (!mailboxSelected) {
			throw new CertificateException(314, "Please select a mailbox first.");
		}
	}

	private void requireMessageSet() throws CertificateException {
		// Applies any pending SORT first, which can replace messageSet; a sort with no hits leaves
		// it empty, and the check below then fails with code 315.
		sortIfNeeded();
		if (messageSet.length() == 0) {
			throw new CertificateException(315, "MessageSet cannot be empty for this Action.");
		}
	}

	/**
	 * For example, "\Seen" becomes "(\Seen)", text already in parentheses is kept, and "" becomes
	 * "()".
	 */
	private String parenthesize(String temp) {
		if (temp.startsWith("(")) {
            return temp;
        }
		
		return "("+temp+")";
    }
    
	private String getFetchItems() {
		// The UID item is added only when AlwaysReturnUIDs is on.
		if (alwaysReturnUids == false) {
			return fetchItems;
        }
        
		// The fetch items must have the UID item. If it doesn't, it must be added
		// whether we are using UID FETCH or FETCH.
		String temp = fetchItems;
		// Any occurrence of "UID" in the list counts as already requested.
		if (temp.indexOf("UID") != -1) {
			return temp;
		}

		// If the fetch items were inside of parenthesis, insert UID field before
		// the closing parenthesis.
		if (temp.endsWith(")")) {
			// For example, "(FLAGS ENVELOPE)" becomes "(FLAGS ENVELOPE UID)".
			temp = temp.substring(0, temp.length() - 1);
        }
        
		return temp + " UID)";
	}

	/**
	 * Reports that no action is running, so it is false during IMAP IDLE, where action is 53.
	 */
	public boolean isIdle() {
		return action == 0;
	}

	// Performs an IMAP operation.
	public void runAction(int p_imapAction) throws CertificateException {
		executeSimpleAction(p_imapAction);
	}

	@Override
	void initTransferMode() {
		transferMode = 3;
    }
    

	/**
	 * Action 51 is the only one that reads the argument, so every other action gets "".
	 */
	private void executeSimpleAction(int p_imapAction) throws CertificateException {
		// Blank sArg is passed for all commands except for fetching MIME part headers
		// where it is used to store part number.
		executeAction(p_imapAction, "");
	}

	private void executeAction(int p_imapAction, String sArg) throws CertificateException {
		// Action 0 interrupts the running action instead of starting one.
		if (p_imapAction == 0) {
			interrupt(); // Interrupt current operation.
			return;
		}

		synchronized(syncObject) {
			// Only the custom-command IDLE (52) lets another call through.
			if (action != 0 && 
				p_imapAction != 0 && 
				action != 52) {

				throw new CertificateException(312, "Busy performing current action.");
			}

			// While action 52 blocks on IDLE, this call sends DONE, which lets the server finish
			// IDLE, and returns without running its own action.
			if (action == 52) {
				// Sending "DONE" ends IDLE.
				sendRaw("DONE\r\n");

				notifyPITrail(0, "DONE");
				return;
			}

			prepareAction();

			// Auto-login runs as a nested action on the same thread, which is possible because the
			// monitor is re-entrant and action is still 0; connect and logout themselves skip it.
			if (!isConnected() && p_imapAction != 2 &&
				p_imapAction != 3) {

				// Log in automatically if we are not connected.
				executeSimpleAction(2);
			}
			// Set only after the auto-login finished, because that nested action resets action to
			// 0 when it ends.
			action = p_imapAction;
			actionStage = 0;
		}

		try {
			// Perform the requested operation.
			switch (p_imapAction) {
				case 54:
					// Request the list of optional capabilities.
					sendCommandNoArgs("CAPABILITY");
					break;
				case 1: {
					sendCommandNoArgs("NOOP");
					break;
				}
				case 2: {
					// When a connection is already open, login is sent again on it without
					// reconnecting.
					if (!isConnected()) {
						notifyPITrail(2, "Connecting to IMAP server.");
						mailboxSelected = false;

						openConnection();

						boolean isSTARTTLS = false;
						// In mode 0, TLS starts at once on any port other than 143 and goes
						// through STARTTLS on 143. Mode 2 always uses STARTTLS, mode 1 always
						// starts TLS at once, and other modes stay in plain text.
						switch (getSslStartMode()) {
							case 0:
								if (getRemotePort() != 143) {
									startSsl();
									break;
								}
								// On the standard port, fall through to STARTTLS.
							case 2: {
								// For STARTTLS the greeting must be read in plain text before
								// STARTTLS is sent.
								Z_greeting: {
									readLine();
									notifyPITrail(1, lastLine);
								}
								sendCommandNoArgs("STARTTLS");

								startSsl();
								isSTARTTLS = true;
								break;
							}
							case 1:
								startSsl();
								break;
							default:
								break;
						}

						// In the other modes the greeting is read after TLS, if any, has started.
						if (isSTARTTLS == false) {
							// Waiting for server to say hello.
							readLine();
							notifyPITrail(1, lastLine);
						}
					}

					// Now performs the correct authentication scheme.
					switch (authMechanism) {
						// LOGIN sends user name and password as quoted strings.
						case 0:
							sendCommandWithArgs("LOGIN",
								ResponseTokenizer.quote(username, true),
								ResponseTokenizer.quote(password, false));
							break;
						case 1:
							sendCommandNoArgs("AUTHENTICATE CRAM-MD5");
							// The continuation carries a base64 challenge after "+ "; the response
							// is built from it and the credentials and must end in a tagged OK.
							sendRawLine(CodecUtils.bytesToString(getCramMd5Response(
								CodecUtils.fromBase64(lastLine.substring(lastLine.indexOf(" ") + 1)), username, password)), true);
							break;
						case 2: {
							sendCommandNoArgs("AUTHENTICATE NTLM");
							// NTLM takes two rounds: a first token, then a second one computed
							// from the server's challenge line.
							String clientMsgHex = getAuthToken("NTLM",
								username, password,
								getRemoteHost(), "");
							sendRawLine(clientMsgHex, false);
							
							int index = lastLine.indexOf(" ");
							String serverChallengeHex = lastLine.substring(index);
							clientMsgHex = getAuthToken("NTLM",
								username, password, getRemoteHost(),
								serverChallengeHex);
							sendRawLine(clientMsgHex, true);

							break;
						}
						case 3:
						case 4: {
							sendCommandNoArgs("AUTHENTICATE PLAIN");
							
							// PLAIN sends one response built from the user name, the password and
							// the optional authorization identity.
							PlainAuthenticator plain = new PlainAuthenticator();
							plain.setMode(1);
							sendRawLine(plain.getResponse(username, password, authorizationIdentity), true);
							break;
						}
						case 5: {
							DigestMd5Authenticator digest = new DigestMd5Authenticator();
                            digest.setMode(1);
							// The digest URI names the IMAP service on the host.
							digest.setDigestUri("imap/" + getHost());
							sendCommandNoArgs("AUTHENTICATE DIGEST-MD5");
							digest.setChallenge(lastLine.substring(lastLine.indexOf(" ") + 1));
                            String temp = digest.getResponse(username, password, authorizationIdentity);
							// The response is sent as one line, so the line breaks it contains are
							// removed.
							temp = temp.replaceAll("\r\n","");
							sendRawLine(temp, false);

							// An empty line answers the server's final challenge, and the tagged
							// OK is expected after it.
							sendRawLine("", true);
							break;
						}
						case 6: // Kerberos
						{
							sendCommandNoArgs("AUTHENTICATE GSSAPI");

							String targetName = getTargetName();
							if (targetName == null || targetName.length() == 0) {
								// The target name defaults to IMAP4/host when none is configured.
								targetName = "IMAP4/" + getRemoteHost();
							}
							sendRawLine(getAuthToken("Kerberos", username, password, targetName, ""), false);

							sendRawLine(getGssapiResponse(
								CodecUtils.decodeBase64From(lastLine, lastLine.indexOf(" ") + 1), username), true);
							break;
						}
						case 7: {
							XOAuth2Authenticator xoauth2 = new XOAuth2Authenticator();
							xoauth2.setMode(1);
							// XOAUTH2 sends its response with the command itself.
							sendCommandWithArg("AUTHENTICATE XOAUTH2", xoauth2.getResponse(username, password, authorizationIdentity));
							// A continuation here carries a base64 error text. The empty line lets
							// the server complete the command before the error is raised with the
							// decoded text.
							if (lastLine.startsWith("+ ")) {
								String temp = CodecUtils.bytesToString(CodecUtils.decodeBase64(lastLine.substring(2).trim()));
								sendRawLine("\r\n", false);
								throw new CertificateException(311, "IMAP protocol error.  Invalid SASL XOAUTH2 credentials. " + temp + ".");
							}
							break;
						}
						default:
							break;
					}
					break;
				}
				case 3: {
					// If connected, disconnect.
					if (isConnected()) {
						// The connection is dropped after LOGOUT.
						sendCommandNoArgs("LOGOUT");
						notifyPITrail(2, "Forcing disconnection from IMAP server.");
						disconnect(false);
					}
					break;
				}
				case 4: {
					// Clear these so they are not left over from another mailbox.
					mailboxFlags = "";
					recentCount = 0;
					messageCount = 0;

					// Reset the UidValidity; it is returned when the SELECT command is sent.
					uidValidity = "";
					// The counters are cleared first because SELECT fills them only from its
					// untagged lines.
					sendCommandWithArg("SELECT", quoteMailbox(mailbox));
					// Reached only after the tagged OK, since a failed SELECT throws.
					mailboxSelected = true;
					break;
				}
				case 5: {
					mailboxFlags = "";
					recentCount = 0;
					messageCount = 0;
					sendCommandWithArg("EXAMINE", quoteMailbox(mailbox));
					mailboxSelected = true;
					break;
				}
				case 6: {
					sendCommandWithArg("CREATE", quoteMailbox(mailbox));
					break;
				}
				case 7: {
					sendCommandWithArg("DELETE", quoteMailbox(mailbox));
					break;
				}
				case 8: {
					sendCommandWithArgs("RENAME", quoteMailbox(mailbox), quoteMailbox(renameTarget));
					break;
				}
				case 9: {
					requireSelected();

					// A search that returns no untagged line leaves an empty result instead of the
					// old one.
					searchResponse = "";
					messageInfos.clear();

					// Build command string
					String temp;
					String temp2 = searchCriteria;
			
					// With sort criteria the search becomes SORT. For example, "DATE" with no
					// charset and no criteria gives "SORT (DATE) UTF-8" with argument "ALL".
					if (sortCriteria.length() > 0) {
						String sortCharset = getSortCharset();
						if (sortCharset.length() == 0) {
							sortCharset = "UTF-8";
						}

						temp = "SORT (" + sortCriteria + ") " + sortCharset;
						if (temp2.length() == 0) {
							temp2 = "ALL";
						}
					}
					else {
						temp = "SEARCH";
						temp2 = prepareSearchCriteria(temp2);
					}

					// The UID form is used when UID mode or AlwaysReturnUIDs is on, so the ids
					// returned are UIDs.
					temp = (uidMode || alwaysReturnUids ? "UID "+temp : temp);
					sendCommandWithArg(temp, temp2);

					// In id-only mode the current-message fields are cleared and every returned id
					// becomes an empty MessageInfo.
					if (skipFetchAfterSearch) {
						// Clear out all the data for the current message.
						gmailLabels = "";
						gmailThreadId = "";
						gmailMessageId = "";

						internalDate = "";
						envelopeDate = "";

						cc = "";
						to = "";
						from = "";
						messageFlags = "";
						messageId = "";
						inReplyTo = "";

						uid = "";
						contentEncoding = "";
						mimeType = "";
						subject = "";

						setBodyText(""); 

						messageSize = 0;
						headers.clear();
						addresses.clear();

						// The first two tokens, "*" and SEARCH or SORT, are skipped.
						ResponseTokenizer izer = new ResponseTokenizer(searchResponse);
						izer.next();
						izer.next();

						String id;
						while ((id = izer.next()).length() > 0) {
							uid = id;
							addMessageInfo(id, "", "", "", "", 0L, "", "", "");
						}
						// uid was set for each addMessageInfo call and is cleared once the list is
						// built.
						uid = "";
					}
					else {
						ResponseTokenizer izer = new ResponseTokenizer(searchResponse);
						izer.next(); // *
						izer.next(); // SEARCH

						// Stage 29 routes the replies of the fetches below to parseFetchBody,
						// which adds one MessageInfo per message. For example, "* SEARCH 4 7"
						// sends FETCH 4 and FETCH 7.
						actionStage = 29;

						String id;
						temp = (!uidMode && !alwaysReturnUids) ? "FETCH" : "UID FETCH";

						while ((id = izer.next()).length() > 0) {
							// These fetches use fetchItems unchanged, without the UID item that
							// getFetchItems would add.
							sendCommandWithArgs(temp, id, fetchItems);
						}
					}
					break;
				}
				// The message text is the folded headers, a blank line and the body; the headers
				// part is left out when there are none.
				case 10: {
					requireSelected();

					// Build message to send.
					String temp = (headers.size() > 0 ? formatHeaders(true) + "\r\n" : "") + getBodyText();

					// Add the message flags (if any).
					String sFlags = null;
					// Flags and date share the second argument. For example, flags "\Seen" and
					// date D give (\Seen) "D", and with neither the argument is left out.
					if (messageFlags != null && messageFlags.length() > 0) {
						sFlags = parenthesize(messageFlags);
					}
					// If appendDateTime is set, add it to the command
					if (appendDateTime != null && appendDateTime.length() > 0) {
						if (sFlags == null || sFlags.length() <= 0) {
							sFlags = "";
						}
						else {
							sFlags += " ";
						}

						// The date is put in quotes only where they are missing.
						if (!appendDateTime.startsWith("\"")) {
							sFlags += "\"";
						}
						sFlags += appendDateTime;
						if (!appendDateTime.endsWith("\"")) {
							sFlags += "\"";
						}
					}

					// Execute the action.
					sendCommandWithLiteral(
						"APPEND", 
						quoteMailbox(mailbox), 
						sFlags, temp);

					break;
				}
				case 11: {
					requireSelected();
					requireMessageSet();
					// COPY goes to the mailbox named in mailbox, so mailbox names the target here,
					// not the selected mailbox.
					sendCommandWithArgs(uidMode ? "UID COPY" : "COPY", messageSet, quoteMailbox(mailbox));
					break;
				}
				case 12: {
					requireSelected();
					sendCommandNoArgs("CHECK");
					break;
				}
				case 13: {
					requireSelected();
					sendCommandNoArgs("EXPUNGE");
					break;
				}
				case 14: {
					requireSelected();
					sendCommandNoArgs("CLOSE");
					break;
				}
				case 15: {
					// Clear mailboxes list.
					mailboxes.clear();

					// The empty reference makes mailbox the pattern, so wildcards in it are passed
					// to the server.
					sendCommandWithArg("LIST \"\"", quoteMailbox(mailbox));
					break;
				}
				case 16: {
					sendCommandWithArg("LSUB \"\"", quoteMailbox(mailbox));
					break;
				}
				case 17: {
					sendCommandWithArg("SUBSCRIBE", quoteMailbox(mailbox));
					break;
				}
				case 18: {
					sendCommandWithArg("UNSUBSCRIBE", quoteMailbox(mailbox));
					break;
				}
				case 19: {
					// Cleared before the selection checks, so a failed fetch also leaves the list
					// empty.
					messageInfos.clear();

					requireSelected();
					requireMessageSet();

					String temp = getFetchItems();

					sendCommandWithArgs(uidMode ? "UID FETCH" : "FETCH", messageSet, temp);
					break;
				}
				case 20: {
					requireSelected();
					requireMessageSet();

					// The peek form leaves the \Seen flag untouched, unlike RFC822.HEADER.
					String temp = (peekMode ? "BODY.PEEK[HEADER]" : "RFC822.HEADER");
					if (alwaysReturnUids) {
						temp = "(" + temp + " UID)";
					}
					sendCommandWithArgs(uidMode ? "UID FETCH" : "FETCH", messageSet, temp);
					break;
				}
				case 21: {
					requireSelected();
					requireMessageSet();

					String temp = (peekMode ? "BODY.PEEK[TEXT]" : "RFC822.TEXT");
					if (partStart > 0 || partEnd > 0) {
						// A range fetches the whole message, not just the text, through
						// BODY.PEEK[]. For example, partStart 1 and partEnd 100 give <0.100>.
						temp = "BODY.PEEK[]" + "<" + (partStart == 0? 0l : partStart - 1l) + "." + (partEnd > 0? partEnd - partStart + 1l : 0l) + ">";
					}

					if (alwaysReturnUids) {
						temp = "(" + temp + " UID)";
					}
					sendCommandWithArgs(uidMode ? "UID FETCH" : "FETCH", messageSet, temp);
					break;
				}
				case 22: {
					requireSelected();

					// A part range needs partEnd >= partStart, so a start with partEnd 0 is
					// rejected here.
					if (partId.length() == 0 || partEnd < partStart) {
						throw new CertificateException(315, "A valid PartId is required for this Action.");
					}

					// For example, part "2.1" gives BODY[2.1], or BODY.PEEK[2.1] in peek mode.
					String temp = "BODY" + (peekMode? ".PEEK" : "") + "[" + partId + "]";

					if (partStart > 0 || partEnd > 0) {
						temp += "<" + (partStart == 0? 0l : partStart - 1l) + "." + (partEnd > 0? partEnd - partStart + 1l : 0l) + ">";
					}
					sendCommandWithArgs(uidMode ? "UID FETCH" : "FETCH", messageSet, temp);
					break;
				}
				case 23:
				case 24:
				case 25: {
					requireSelected();
					requireMessageSet();

					// buildStoreArgs chooses between replacing (23), adding (24) and removing (25)
					// flags.
					sendCommandWithArgs(uidMode ? "UID STORE" : "STORE", messageSet, buildStoreArgs(p_imapAction));
					break;
				}
				case 26: {
					requireSelected();
					requireMessageSet();

					// A move is a copy followed by setting \Deleted on the source messages.
					sendCommandWithArgs(uidMode ? "UID COPY" : "COPY", messageSet, quoteMailbox(mailbox));
					sendCommandWithArgs(uidMode ? "UID STORE" : "STORE", messageSet, "+FLAGS (\\Deleted)");
					break;
				}
				case 27: {
					requireSelected();
					requireMessageSet();
					sendCommandWithArgs(uidMode ? "UID STORE" : "STORE", messageSet, "+FLAGS (\\Deleted)");
					break;
				}
				case 28: {
					// CustomCommand value.
					sendCommandNoArgs(customCommand);
					break;
				}
				case 31: {
					sendCommandWithArg("GETACL", quoteMailbox(mailbox));
					break;
				}
				case 32: {
					sendCommandWithArgs("DELETEACL", quoteMailbox(mailbox), aclIdentifier);
					break;
				}
				case 33: {
					// Identifier and rights share one argument separated by a space.
					sendCommandWithArgs("SETACL", quoteMailbox(mailbox), aclIdentifier + " " + aclRights);
					break;
				}
				case 50: {
					requireSelected();

					if (partId.length() == 0 || partEnd < partStart) {
						throw new CertificateException(315, "A valid PartId is required for this Action.");
					}

					// Uses messageSet as it stands, without the sort step of requireMessageSet.
					String temp = "BODY[" + partId + ".MIME]";

					sendCommandWithArgs(uidMode ? "UID FETCH" : "FETCH" , messageSet, temp);
					break;
				}
				case 51: {
					requireSelected();
					requireMessageSet();

					// Clear the section contents.
					mimePartHeaders = "";

					// sArg holds the part number from fetchMimeHeaders or fetchPart.
					String temp = "BODY[" + sArg + ".MIME]";
					sendCommandWithArgs(uidMode ? "UID FETCH" : "FETCH" , messageSet, temp);// sArg here is the part number
					break;
				}
				case 52: {
					// Timeout 0 lets the call wait for as long as IDLE lasts, until another call
					// sends DONE.
					int timeout = getTimeout();
					setTimeout(0);
					// The owner thread is cleared while IDLE blocks and restored in the finally
					// block along with the timeout.
					Thread savedThread = ownerThread;
					clearOwnerThread();
					try {
						sendCommandNoArgs("IDLE");
					}
					finally {
						setTimeout(timeout);
						setOwnerThread(savedThread);
					}
					break;
				}
				default:
					break;
			}
		}
		catch (Throwable e) {
			// Same cleanup as after success, so a failed action still frees the client for the
			// next call.
			synchronized (syncObject) {
				action = 0;
				clearOwnerThread();

				actionStage = 0;
				if (lastError != null) {
					// An error with code 201 also closes the connection; any error from closing is
					// dropped so the original one propagates.
					if (lastError.getCode() == 201) {
						try {
							closeConnection(false, false);
						}
						catch (CertificateException ce) {
							// We still want to throw our error. Don't allow guaranteed
							// disconnect to throw another one.
						}
					}
					clearLastError();
				}
				// Text and part fetches close their output on failure too.
				if (p_imapAction == 21 || p_imapAction == 22) {
					closeOutput();
				}
			}

			// The original throwable is rethrown unchanged after the cleanup.
			throw e;
		}

		// Resets the action state, closes the connection on a pending code 201 error, and closes
		// the fetch output.
		synchronized (syncObject) {
			action = 0;
			clearOwnerThread();

			actionStage = 0;
			if (lastError != null) {
				if (lastError.getCode() == 201) {
					try {
						closeConnection(false, false);
					}
					catch (CertificateException ce) {
						// Don't allow guaranteed disconnect to throw an error.
					}
				}
				clearLastError();
			}
			if (p_imapAction == 21 || p_imapAction == 22) {
				closeOutput();
			}
		}
	}

	/**
	 * For example, action 24 with flags "\Seen" gives "+FLAGS (\Seen)", action 25 gives "-FLAGS
	 * (\Seen)", and action 23 gives "FLAGS (\Seen)".
	 */
	private String buildStoreArgs(int action) {
		String args = "";

		if (action == 24) {
			args += "+";
		}
		else if (action == 25) {
			args += "-";
		}

		// If storeItemName/value is set, they override the default params.
		if (storeItemName.length() == 0) {
			args += "FLAGS " + parenthesize(messageFlags);
		}
		else {
			// The override item gets the same prefix and parentheses as FLAGS.
			args += storeItemName + " " + parenthesize(storeItemValue);
		}

		return args;
	}

	private String quoteMailbox(String sMailbox) throws CertificateException {
		// Quoting comes first and UTF-7 encoding second, so the quotes go through
		// encodeMailboxName as well.
		String str = ResponseTokenizer.quote(sMailbox, true);

		if(utf7MailboxNames == true) {
			try {
				// Encoding errors surface as CertificateException.
				str = utf7Codec.encodeMailboxName(str);
			} catch (IOException ex) {
				throw new CertificateException(ex);
			}
		}
        return str;
    }
    
	/**
	 * Reverses quoteMailbox's encoding for names in server replies, and leaves them as they are
	 * when UTF-7 names are off.
	 */
	private String parseMailboxName(String sMailbox) throws CertificateException {
		if (utf7MailboxNames) {
			try {
				sMailbox = utf7Codec.decodeMailboxName(sMailbox);
			} catch (IOException ex) {
				throw new CertificateException(ex);
			}
        }
        
		return sMailbox;
    }
    
	private void sortIfNeeded() throws CertificateException {
		// Without sort criteria messageSet is left as it is.
		if (sortCriteria.length() > 0) {
			requireSelected();

			searchResponse = "";

			String tempSortCriteria = getSortCriteria();

            // For example, "DATE" is wrapped as "(DATE)", while criteria already in parentheses
            // stay as they are.
            tempSortCriteria = (tempSortCriteria.startsWith("(") ? "" : "(") + sortCriteria + (tempSortCriteria.endsWith(")") ? "" : ")");

			String sortCharset = getSortCharset().length() > 0 ? getSortCharset() : "UTF-8";

            // Sort the message set, else the search criteria, else all messages.
            String temp2 = getMessageSet().length() > 0 ? messageSet : searchCriteria.length() > 0 ? searchCriteria : "ALL";

            // Stage 30 routes the "* SORT" reply to setMessageSet, so the sort result replaces
            // messageSet. For example, "1:5" sorted by DATE can become "4,2,1".
            actionStage = 30;
            sendCommandWithArg(uidMode ? "UID SORT" : "SORT", tempSortCriteria + " " + sortCharset + " " + temp2);
            // Reset only on success; on failure executeAction's cleanup resets it.
            actionStage = 0;
        }
    }
    
	String formatHeaders(boolean lineBreaks) {
		String ret = "";

		for (int i = 0; i < headers.size(); i++) {
            HeaderField header = (HeaderField)headers.elementAt(i);

            // Folded lines of at most 72 columns are used for APPEND; unfolded text is used for
            // getHeadersText.
            if (lineBreaks) {
                ret += charsetCodec.foldHeader(header.getName() + ": ", header.getValue(), 72) + "\r\n";
            }
            else {
                ret += header.getName() + ": " + header.getValue() + "\r\n";
            }
        }

		return ret;
    }
    
	private String decodeHeaderValue(String headerString) {
		// NIL and null both give "".
		headerString = nullToEmpty(headerString);
		if (headerString.length() <= 0) {
			return "";
        }

        // With automatic decoding, the value goes through charsetCodec.decodeRaw and then
        // HeaderList.decodeWords; otherwise it is returned as it is.
        if (autoDecodeHeaders) {
			headerString = HeaderList.decodeWords(charsetCodec.decodeRaw(headerString));
        }
        
		return headerString;
	}

	public void appendBody(byte[] data) {
        appendBytes(data, true);
    }

    public void appendBytes(byte[] data, boolean resetCharset) {
        bodyBuffer.set(data);
        // Clearing decodeCharset makes getBodyText decode with charsetCodec instead of a fetched
        // charset.
        if (resetCharset) {
            decodeCharset = "";
        }
    }

    public byte[] getBodyBytes() {
        return bodyBuffer.toByteArray();
    }

    @Override
    public void onDataReceived(byte[] byteData, boolean textOnly) {
        super.onDataReceived(byteData, textOnly);

        // Only in IDLE from startIdle: each received line goes to the listener, which can set
        // exitIdle[0] to end IDLE.
        if (action == 53 && lastLine != null) {
            boolean[] exitIdle = {false};
            try {
                notifyIdle(lastLine, exitIdle);
            }
            finally {
                // Cleared so that the same line is not reported twice.
                lastLine = null;
                // Ending IDLE sends DONE through stopIdle; otherwise receiving is turned back on
                // for the next update.
                if (exitIdle[0]) {
                    try {
                        stopIdle();
                    }
                    catch (CertificateException e) {
                        // Passed on unchanged, without declaring it.
                        throw rethrowUnchecked(e);
                    }
                }
                else {
                    setReceiving(true);
                }
            }
        }
    }

    public void notifyIdle(String data, boolean[] exitIdle) {
        if (listener != null) {
            listener.fireIdleInfo(data, exitIdle);
        }
    }

    @Override
    public void notifyConnectionStatus(String connectionEvent, int statusCode, String message, String serverResponse) {
        if (listener != null) {
            listener.fireConnectionStatus(connectionEvent, statusCode, message);
        }
    }

	@Override
	public void notifyStartTransfer(int direction) {
		if (listener != null) {
			listener.fireStartTransfer(direction);
        }
    }
    
	@Override
	public void notifyEndTransfer(int direction) {
		if (listener != null) {
			listener.fireEndTransfer(direction);
        }
    }
    
	public void notifyHeader(String fieldName, String fieldValue) {
        if (listener != null) {
			listener.fireHeader(fieldName, fieldValue);
        }
    }
    
	private void addHeaderEntry(String fieldName, String fieldValue, boolean lastFoldedLine) {
		// A folded line is appended to the last field while the list size is at most headerLimit,
		// so the last field kept still gets its continuation lines.
		if (fieldName.length() == 0 && (headerLimit == -1 ||
										headers.size() <= headerLimit)) {
			// Folded header.
			HeaderField fldr = (HeaderField)headers.lastElement();
			fldr.appendFolded(fieldValue, lastFoldedLine);
		}
		else {
			// New fields are added only while the list is below the limit; -1 means no limit.
			if (headerLimit == -1 || headers.size() < headerLimit) {
				HeaderField fldr = new HeaderField(fieldName, fieldValue);
				headers.addElement(fldr);
			}
		}

		// The listener sees every line, including those beyond the limit.
		notifyHeader(fieldName, fieldValue);
	}

	@Override
	public void notifyPITrail(int dir, String str)  {
		// Any protocol traffic resets the idle counter.
		setIdleCounter(0);
		if (listener != null) {
            listener.firePITrail(dir, str);
        }
	}

	public void notifyMailboxACL(String mailbox, String identifier, String rights) {
		if (listener != null) {
            listener.fireMailboxACL(mailbox, identifier, rights);
        }
	}

	public void addMailbox(String mailbox, String delimiter, String flags) {
		// Limit -1 stores every mailbox, a positive limit stores up to that count, and 0 stores
		// none.
		if (mailboxLimit == -1 || (mailboxLimit > 0 && getMailboxCount() < mailboxLimit)) {
			MailboxInfo mb = new MailboxInfo(mailbox, delimiter, flags);
			mailboxes.addElement(mb);
		}

		if (listener != null) {
            listener.fireMailboxList(mailbox, delimiter, flags);
        }
	}

	public void addMessageInfo(String msgNumber, String subject,
		String internalDate, String from, String flags,
        long messageSize, String gmailMessageId, String gmailThreadId, String gmailLabels) {

		// Same limit rule as addMailbox; the listener event below leaves out the three extra label
		// fields.
		if (messageInfoLimit == -1 ||
			(messageInfoLimit > 0 && getMessageInfoCount() < messageInfoLimit)) {

			MessageInfo msgInfo = new MessageInfo(msgNumber, subject, internalDate, from, flags, messageSize, gmailMessageId, gmailThreadId, gmailLabels);
			messageInfos.addElement(msgInfo);
		}

		if (listener != null) {
			listener.fireMessageInfo(msgNumber, subject, internalDate, from,flags, messageSize);
        }
	}

	public void addMessagePart(String partId, long isize, String partType,
		String filename, String transferEncoding, String contentType,
        String type, String description, String disposition) {

		// Same limit rule; the listener is told about every part, whether stored or not.
		if (messagePartLimit == -1 || (messagePartLimit > 0 && getMessagePartCount() < messagePartLimit)) {
			MessagePart msgPart = new MessagePart(partId, isize, partType, filename, transferEncoding, contentType, type, description, disposition);
			messageParts.addElement(msgPart);
		}
		if (listener != null) {
            listener.fireMessagePart(partId, isize, partType, filename, transferEncoding, contentType, type, description, disposition);
        }
    }
    
	public void notifyTransfer(int direction, int byteCount, String text) {
        if (listener != null) {
			long count = byteCount;
			// The percentage is computed from the totalSize set before the transfer started.
			listener.fireTransfer(direction, count, transfers[direction].percent(count), text);
        }
    }

	/**
	 * NIL is matched case-insensitively.
	 */
	private String nullToEmpty(String temp) {
        return (temp == null || temp.equalsIgnoreCase("NIL") ? "" : temp);
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast erases to Throwable, so a checked exception is thrown without being
        // declared. The return type lets callers write "throw rethrowUnchecked(e)".
        throw (T) thrown;
    }
}
