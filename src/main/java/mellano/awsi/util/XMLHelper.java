package mellano.awsi.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML helper. 
 */
public class XMLHelper {

	/**
	 * Gets collection of the nodes from the given XML definition
	 * by given path of tags. The tags in the path may be repeted
	 * in XLM doc. All of them will be collected and returned
	 * into the <code>List</code>.
	 */
	public static List getNodes(Element el, String[] path) {
		ArrayList list = new ArrayList();
		// Each pass matches the sub-path starting at path[i] from the children of el. For
		// {"a","b"} this collects both el/a/b and el/b.
		for(int i = 0; i < path.length; i++)
			getNodes(list, el, path, i);
		return list;
	}
	  
	private static void getNodes(List list, Element el, String[] path, int offset) {
	  NodeList nl = el.getChildNodes();
	  int sz = nl.getLength();
	  // With no children there is nothing to match at this level.
	  if (sz==0) return;
	  int f = offset+1;
	  // Recursive
	  if ( f < path.length) {
		for(int j = 0; j < sz; j++) {
		  Node n = nl.item(j);
		  if (path[offset].equals(n.getNodeName())) {
			// The node is cast to Element, so a matching name is assumed to belong to an element.
			getNodes(list,  (Element)n, path, f);
		  }
	    }
	  } else {
		for(int j = 0; j < sz; j++) {
		  Node n = nl.item(j);
		  if (path[offset].equals(n.getNodeName())) {
			  // At the last tag, the matching nodes themselves are collected rather than searched
			  // further.
			  list.add(n);
		  }
		}
	}
	
	  return;
	}
	
	/**
	 * Collects the text value of the node and all its descendants.
	 * @param n the node
	 * @return the concatenated text
	 */
	public static String getTextValue(Node n) {
		StringBuffer sb = new StringBuffer();
		getTextValue(n, sb);
		return sb.toString();
	}
	  
	private static void getTextValue(Node n, StringBuffer sb) {
		// Elements recurse into their children. Any other node, including comments and CDATA, adds
		// its own value.
		if (n instanceof Element) {
		  NodeList nl = n.getChildNodes();
		  int sz = nl.getLength();
		  for (int i = 0; i < sz; i++) {
		  	Node c = nl.item(i);
		  	getTextValue(c, sb);	  	
		  } 
		} else {
			sb.append(n.getNodeValue());
		}
	}
	  
	  
	/**
	 * Collects the text value of the first child node
	 * with the given name, or NULL if no such child is found.
	 * Text of nested elements is included.
	 * @return the text value or NULL
	 */
    public static String getNodeValue(Element el, String name) {
        NodeList nl = el.getChildNodes();
        int sz = nl.getLength();
        for (int i = 0; i < sz; i++) {
            Node n = nl.item(i);
            // Only direct children are checked, and the first match wins.
            if (name.equals(n.getNodeName())) {
          	    return getTextValue(n);
            }
        }
        return null;
    }
	
	
	/**
	 * Collects the text values of all descendant elements
	 * with the given name into <code>values</code>,
	 * starting at <code>offset</code>.
	 * If fewer elements are found than there are array slots,
	 * the remaining array items are assigned NULL.
	 */
    public static void getNodeValues(Element el, String name, String[] values, int offset) {

    	StringBuffer sb = null;

    	// Unlike getNodeValue, this searches all descendants in document order.
    	NodeList nl = el.getElementsByTagName(name);
        int sz = nl.getLength();

        // i walks the found elements and p walks the array slots. Matches beyond the array are
        // dropped. For example, with 3 matches, length 4 and offset 2, slots 2 and 3 get the first
        // two matches.
        for (int i = 0, p = offset; p < values.length; p++) {
	    	if (i < sz) {
	    		Node n = nl.item(i++);
	    		// One buffer is reused for every match, so it is cleared before each one.
	    		if (sb == null)
	    			sb = new StringBuffer();
	    		else
	    			sb.setLength(0);
		    	getTextValue(n, sb);
				values[p] = sb.toString();
	    	} else 
	    		values[p] = null;
        }
    }
}
