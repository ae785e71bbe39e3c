/*
 * Collects name/value form fields and sends them through the base HTTP request in one of three
 * encodings: a url-encoded body, multipart form-data, or a query string added to the URL. Every
 * public action goes through perform, which runs execute, and the action field, guarded by lock,
 * lets only one send or reset run at a time. Request events are forwarded to the callbacks object
 * only when it is an HttpListener.
 */
package SeldeDex;

import java.util.Vector;

public class FormPoster extends HttpRequestBase {

  /**
   * Non-zero while a send or reset is running; execute sets it under lock and always puts it back
   * to 0 in its finally block.
   */
  private int action = 0;
  private int encType = 0;
  private Vector formVars = new Vector();
  private MultipartBody multipart = null;
  /**
   * Stays null when the callbacks object is not an HttpListener, and then every event handler
   * below does nothing.
   */
  private HttpListener listener = null;
 
  public FormPoster(Object callbacks, Object owner) {
  	super(callbacks, owner);
  	if (callbacks instanceof HttpListener) {
  		listener = (HttpListener)callbacks; 
  	}
	  multipart = new MultipartBody(null, owner); 
	  // The limit of -1 is set once here, and the same multipart body is reused by every send.
	  multipart.setLimit(-1); 
  }
 
  @Override
  public void close(boolean force) {
	  if (multipart != null) {
		  multipart.release();
	  }       
  	super.close(force);  
  }      
 
  public void addField(String name, String value) throws CertificateException {
    formVars.add(new FormDataPart2(name, value));
  }  
 
  // Interrupts the process.
  @Override
  public void interrupt() throws CertificateException {
    this.perform(0);
  } 
 
  // Resets the FormPoster to start a new request.
  @Override
  public void clearFields() throws CertificateException {
    this.perform(2);
  } 
 
  // Sends the form.
  public void send() throws CertificateException {
    this.perform(1);
  } 
 
  public void sendTo(String address) throws CertificateException {
    this.setUrl(address);
    this.perform(1);
  } 
 
  // A helper method that return the entire form as a concatonated form-encoded
  // string.
  private String encodeFields() throws CertificateException {
    StringBuffer vars = new StringBuffer();
    for (int i = 0; i < getFormVarCount(); i++) {
      FormDataPart2 v = this.getFormVar(i);
      // Appends each name and value, run through encodeUrl mode 3, as name=value and puts '&'
      // between pairs, so fields a=1 and b=2 give "a=1&b=2"; an empty form gives "".
      vars.append(CodecUtils.encodeUrl(3, v.getName()));
      vars.append('=');
      vars.append(CodecUtils.encodeUrl(3, v.getFieldName()));
      if (i<getFormVarCount()-1)
      vars.append('&');
    }
    return vars.toString();
  } 
    
  @Override
  public void perform(int action) throws CertificateException {
    execute(action);    
  }
  
  
  @Override
  protected String getConfigValue(Config optionName) throws CertificateException {
  	// Only the usePlatformURLEncoder option is answered here, as "false" when enabled or ""
  	// otherwise; every other option falls through to the base class.
  	if (optionName.hasOption("usePlatformURLEncoder")) {
  		if (optionName.isEnabled()) {
  			return "false";
  		} else {
  			return "";
  		}
  	} else {
  		return super.getConfigValue(optionName);
  	}
  }
  
  // Action 0 interrupts, 2 resets, any other value sends the form.
  private void execute(int action) throws CertificateException {
	    
	    // An interrupt aborts at once without taking the lock, so it can stop an action that is
	    // still running.
	    if (action == 0) {
	      	abort();
	      	return;
	    } 
	    
	    synchronized(lock) {          
	        // A second send or reset during a running one throws code 143 instead of waiting.
	        if (this.action != 0) {
	        	throw new CertificateException(143,"Busy performing other action.");
	        }
	        this.reset();
	        this.action = action;
	    }       
	
	    try {
		    switch (action) {
		      default:
		      {
		        // 0: url-encoded body, 1: multipart form-data, 2: fields appended to the URL
		        switch (getEncType()) {
		          case 0:
		          {
		            // The url-encoded string is encoded once more as the POST body and sent as
		            // base action 2.
		            this.setPostData(CodecUtils.encodeValue(encodeFields()));
		            super.perform(2);
		            break;
		          }
		          case 1:
		          {
		          
		            // Each field is added as a part between setState(5) and setState(4), so the
		            // parts list is rebuilt on each send.
		            multipart.setState(5);
		            // Add all the parts.
		            Vector parts = multipart.getParts();
		            for (int i = 0; i < this.getFormVarCount(); i++) {
		              FormDataPart2 v = new FormDataPart2(this.getFormVar(i).getName(), this.getFormVar(i).getFieldName());
		              // Each value is encoded in a copy of the field, so the stored value stays
		              // plain and a second send encodes it only once.
		              v.setFieldName(CodecUtils.encodeValue(v.getFieldName()));
		              v.setEncodingType(0);
		              v.setHeaders("Content-Disposition: form-data; name=\"" + v.getName() + "\"\r\n");
		              parts.add(v);
		            }
		            multipart.setState(4);
		            
		            // This overrides the plain multipart content type from setEncType, because the
		            // boundary is only known here.
		            this.setContentType("multipart/form-data; boundary=\"" + multipart.getBoundary() + "\"");
		            this.setPostData(multipart.getEncType());
		            super.perform(2);
		            break;
		          }
		          case 2:
		          {
		            // Fields go after '?' (or '&' when the URL has a query) and the request is sent
		            // as base action 1; the URL is restored afterwards.
		            String url = this.getUrl();
		            // For example, "/p" becomes "/p?a=1" and "/p?x=1" becomes "/p?x=1&a=1". The
		            // finally block restores the URL even when the request throws, so later sends
		            // don't repeat the fields.
		            this.setUrl(url + (url.indexOf('?') < 0 ? '?' : '&') + encodeFields());
		            try {
		              super.perform(1);
		            } finally {
		              this.setUrl(url);
		            }
		            break;
		          }
		        }         
		        break;
		      }
		      case 2:
		      {
		        // A reset empties the fields, resets the multipart state and base request, and
		        // sets the encoding back to 0 with its content type.
		        formVars.clear();
		        multipart.setState(5);
		        super.perform(4);
		        this.setEncType(0);
		        break;
		      }
		    }       
	    } finally {
	    	synchronized(lock) {
	    		this.action = 0;
	    	}
	    }       
 }
 
  // Sets the encoding type that will be used.
  public void setEncType(int value) throws CertificateException {
  	this.encType = value;   
    // Values other than 0, 1 and 2 are stored but leave the content type as it was; execute then
    // sends nothing for them.
    switch (encType) {
      case 0:
      {
        this.setContentType("application/x-www-form-urlencoded");
        break;
      }
      case 1:
      {
        this.setContentType("multipart/form-data");
        break;
      }
      case 2:
      {
      	this.setContentType("");
      	break;
      }
    }       
  }           

  // Returns the encoding type that will be used.
  public int getEncType() {
  	return this.encType;
  }  
 
  // Returns the form variable at the given index.
  public FormDataPart2 getFormVar(int index) throws CertificateException {
  	// An index outside 0 to size-1 throws code 202. An empty slot is filled with a blank field
  	// first, so the cast below never sees null.
  	ensureVar(index); 
    return (FormDataPart2)formVars.elementAt(index);              
  } 
 
  void ensureVar(int index) throws CertificateException {
  	if (index < 0 || index >= formVars.size())
  		throw new CertificateException(202,"Invalid FormVarIndex.");
  	if (formVars.elementAt(index) == null) {
  		formVars.setElementAt(new FormDataPart2(), index);
  	}
  }  
 
 
  public Vector getFormVars() {
  	return formVars;
  } 
 
  public int getFormVarCount() {
  	return formVars.size();
  } 

  @Override
  public void onConnected(int statusCode, String description) { 
  	if (listener != null) {
  		listener.fireConnected(statusCode, description);
  	}
  }  
 
  @Override
  public void onConnectionStatus(String connectionEvent, int statusCode, String description, String connectionID) {         
  	if (listener != null) {
  		listener.fireConnectionStatus(connectionEvent, statusCode, description);
  	}
  }  
 
  @Override
  public void onRedirect(String location, boolean[] cancel) {        
  	if (listener != null) {
  		listener.fireRedirect(location, cancel);
  	}
  }  
 
  @Override
  public void onDisconnected(int statusCode, String description) {
  	super.onDisconnected(statusCode, description);
  	if (listener != null) {
  		listener.fireDisconnected(statusCode, description);
  	}
  }  
 
  @Override
  public void onHeader(String field, String value) {
  	// While a redirect is in progress, headers and cookies are not passed on, so the listener only
  	// sees those of the final response.
  	if (listener != null && redirected == null) {
  		listener.fireHeader(field, value);
  	}
  }
 
  @Override
  public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
  	if (listener != null && redirected == null) {
  		listener.fireSetCookie(name, value, expires, domain, path, secure);
  	}
  }  
 
  @Override
  public void onStartTransfer(int direction) {
  	if (listener != null) {
  		listener.fireStartTransfer(direction);
  	}
  }  
 
  @Override
  public void onTransfer(int direction, long bytesTransferred, byte[] text) {
  	if (listener != null) {
  		// The percentage comes from the transfer record for that direction, fed with the bytes
  		// moved so far.
  		listener.fireTransfer(direction, bytesTransferred, transfers[direction].percentOf(bytesTransferred), text);
  	}
  }  
 
  @Override
  public void onEndTransfer(int direction) {
  	if (listener != null) {
  		listener.fireEndTransfer(direction);
  	}
  }
  
  @Override
  public void onError(int errorCode, String message) {
  	if (listener != null) {
  		listener.fireError(errorCode, message);
  	}
  }  
  
  @Override
  public void onLog(int level, String message, String logType) {
	  if (listener != null) {
		  listener.fireLog(level, message, logType);
	  }
  }  
 
  @Override
  public void onStatus(String httpVersion, int statusCode, String description) {
  	if (listener != null) {
  		listener.fireStatus(httpVersion, statusCode, description);
  	}
  } 

}
