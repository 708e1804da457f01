/*
 * Data holder that pairs a schema-location resolver class with an array of entries; each entry
 * links a namespace to a package name and a schema location, and carries a suppress flag.
 */
package mellano.awsi.generator;

import mellano.awsi.tools.wsdl.SchemaLocationResolver;

public class SchemaLocationDescriptor {
  /**
   * Null until set; the type argument is SchemaLocationResolver itself, so without a cast the
   * setter accepts only that exact Class object.
   */
  protected Class<SchemaLocationResolver> schemaLocatorClass = null;
  /**
   * The array is stored and returned as given, with no copy, so the caller and this holder share
   * it.
   */
  protected Entry[] locationEntries = null;
  
  public Class<SchemaLocationResolver> getSchemaLocatorClass() {
    return schemaLocatorClass;
  }
  public void setSchemaLocatorClass(Class<SchemaLocationResolver> schemaLocatorClass) {
    this.schemaLocatorClass = schemaLocatorClass;
  }
  public Entry[] getLocationEntries() {
    return locationEntries;
  }
  public void setLocationEntries(Entry[] locationEntries) {
    this.locationEntries = locationEntries;
  }

  /**
   * One mapping; each field starts as null or false.
   */
  public static class Entry {
    protected String nameSpace = null;
    protected String packageName = null;
    protected String schemaLocation = null;
    /**
     * False by default; it is only stored and returned here.
     */
    protected boolean suppressFile = false;
    
    public String getNameSpace() {
      return nameSpace;
    }
    public void setNameSpace(String nameSpace) {
      this.nameSpace = nameSpace;
    }
    public String getPackageName() {
      return packageName;
    }
    public void setPackageName(String packageName) {
      this.packageName = packageName;
    }
    public String getSchemaLocation() {
      return schemaLocation;
    }
    public void setSchemaLocation(String schemaLocation) {
      this.schemaLocation = schemaLocation;
    }
    /**
     * @return the suppressFile
     */
    public boolean isSuppressFile() {
      return suppressFile;
    }
    /**
     * @param suppressFile the suppressFile to set
     */
    public void setSuppressFile(boolean suppressFile) {
      this.suppressFile = suppressFile;
    }
  }
}
