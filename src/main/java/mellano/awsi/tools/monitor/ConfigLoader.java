package mellano.awsi.tools.monitor;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Class to resolve config files.
 * 
 */
public class ConfigLoader {

    /**
     * Looks for fName as a resource relative to given requester class and
     * if nothing found tries to read file resolving as a local file.
     * 
     * @param requester given requester class.
     * @param fName given file name.
     * @return resolved InputStream.
     */
    public InputStream resolveAsStream(Class requester, String fName) {
	    
        // A null or blank name returns null without any lookup.
        if(fName == null || "".equals(fName.trim())) return null;
        
	    // look for fName as a resource or local file
        InputStream is = null;
        
        // Lookup order is the requester's package, then the class loader root, then a file path
        // against the working directory.
        if(requester != null) {
            is = requester.getResourceAsStream(fName);
        }
        
        if(is == null && requester != null) {
            is = requester.getClassLoader().getResourceAsStream(fName);
        }
        
        // then try as a file
        if(is == null) {
            // A missing file yields null; the caller closes any stream returned.
            try {
                is = new FileInputStream(fName);
            }
            catch(Exception e) {
            }
        }
        
        return is;
    }
}
