package mellano.awsi.tools.monitor;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.DocumentParser;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.text.html.parser.TagElement;

import org.apache.axis.utils.JavaUtils;

/**
 * Editor pane that follows links and honours a META http-equiv refresh by loading the given page
 * after the given delay.
 */
public class HTMLBrowserPane extends JEditorPane {

    protected Timer refreshtimer = new Timer();

	public HTMLBrowserPane() {
		addHyperlinkListener(new HyperlinkListener() {
		  public void hyperlinkUpdate(HyperlinkEvent e) {
			 if (e.getEventType()==HyperlinkEvent.EventType.ACTIVATED) {
				JEditorPane pane = (JEditorPane) e.getSource();
				// Frame link events are passed to the document, so only the target frame changes
				// instead of the whole pane.
				if (e instanceof HTMLFrameHyperlinkEvent) {
					HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
					HTMLDocument doc = (HTMLDocument)pane.getDocument();
					doc.processHTMLFrameHyperlinkEvent(evt);
				} else {
					try { pane.setPage(e.getURL()); }
					catch (Throwable t) { 
						t.printStackTrace(); 
					}
				}
			 }
	      }
		});
		setEditable(false);
		setContentType("text/html");
		// override editor to support refresh
		setEditorKit(new HTMLEditorKit() {
		  protected Parser getParser() {
			 return new ParserDelegator() {
				public void parse(Reader r, HTMLEditorKit.ParserCallback cb, boolean ignoreCharSet)
				   throws IOException {
					new DocumentParser(DTD.getDTD("html32")) {
					   protected void handleEmptyTag(TagElement tag) throws ChangedCharSetException {
						  HTML.Tag t = tag.getHTMLTag();
						  if (t==HTML.Tag.META) {
						  	  SimpleAttributeSet sas = getAttributes();
							  Object equiv = sas.getAttribute(HTML.Attribute.HTTPEQUIV);
							  if (equiv!=null) {
								 equiv = ((String)equiv).toLowerCase();
								 // Content has the form "seconds;url" or "seconds; URL=url", the
								 // prefix in any case. A non-numeric time leaves refresh at -1,
								 // so nothing is scheduled. A timer is set only when a URL part
								 // follows and it builds into a valid URL.
								 if (equiv.equals("refresh")) { // handle
									String value = (String)sas.getAttribute(HTML.Attribute.CONTENT);
									int inx = value.indexOf(';');
									String refrTimeStr = inx>-1 ? value.substring(0, inx) : value;
									int refresh = -1;
									try { refresh = Integer.parseInt(refrTimeStr); }
									catch (NumberFormatException nfex) { }
									String refreshUrlStr = inx+1<value.length() 
									   			           ? value.substring(inx+1).replaceFirst("^\\s*(?i:url=)?", "") : null;
									URL refreshURL = null;
									URL currURL = getPage();
									if (refreshUrlStr==null) refreshURL = currURL;
									else {
										String newurlStr = null;
										String extForm = currURL.toExternalForm();
										if (refreshUrlStr.startsWith(".")) {
											if (refreshUrlStr.startsWith(".?")) {
												int inx2 = extForm.indexOf('?');
												inx2 = inx2>-1 ? inx2 : extForm.length();
												newurlStr = extForm.substring(0, inx2)+refreshUrlStr.substring(1);
											} else {
											   File pathF = new File(currURL.getPath());
											   // File may use backslashes on Windows. Other paths
											   // starting with "." are placed under the current
											   // parent: "/app/dir/page.html" with "./next.html"
											   // gives ".../app/dir/./next.html". A path "" or "/"
											   // has no parent, so the URL is cut where the path
											   // starts: "http://h/" gives "http://h/./next.html".
											   String parent = pathF.getParent()!=null ? pathF.getParent().replace('\\', '/') : "";
											   int inx2 = extForm.lastIndexOf(parent.length()>0 ? parent : currURL.getPath());
										       newurlStr = 
										          extForm.substring(0, inx2+parent.length()) +
										                  '/' + refreshUrlStr;
									        }
								    	} else newurlStr = refreshUrlStr;
										try { refreshURL = new URL(newurlStr); }
										catch (MalformedURLException mlux) { refreshURL = null; }
										if (refresh>0 && refreshURL!=null) {
										   final URL url = refreshURL;
										   HTMLBrowserPane.this.refreshtimer = new Timer();
										   HTMLBrowserPane.this.refreshtimer.schedule(
  											  new TimerTask() {
												public void run() {
												  try { HTMLBrowserPane.this.setPage(url);}
												  catch (IOException ioex) {
													 // An exception thrown from a TimerTask ends this
													 // timer's thread.
													 throw new RuntimeException(JavaUtils.stackToString(ioex));
												  }
										    }
										  }, refresh * 1000
										  ); 
								        }
									 } // else
								   } // if
								} // if
					         } // if
							 // Still called so the META element reaches the document as usual.
							 super.handleEmptyTag(tag);
						 } // handleEmptyTag
					}.parse(r, cb, ignoreCharSet);
				} // parse
			}; //ParserDelegator
		  } // getParser
		}); // HTMLEditorKit

	} // ctor
	
	public void setPage(URL page) 
	   throws IOException {
		// cancel any pending refresh (client pull)
		if (refreshtimer!=null) refreshtimer.cancel();
		super.setPage(page);
	}

	
}
