/*
 * Applies one XSLT stylesheet to strings of XML and returns the transformed text. The stylesheet
 * text is read and compiled when transform is first called, or at once with the stream
 * constructor. Compiled Transformer objects are kept in a Vector: each call takes one out, or
 * compiles another when none is free, and puts it back afterwards. The pool therefore grows to the
 * largest number of transforms that run at the same time.
 */
package mellano.awsi.tools.monitor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class TransformationPool {
    protected String xsltFile;
    protected Class requester;
    protected String viewName;
    /**
     * The stylesheet source text, kept so that more transformers can be compiled from it later.
     */
    protected String transformation ;
    protected Vector transformers;
    
    public TransformationPool(ViewDesc description, Class requester)
        throws IOException, TransformerConfigurationException {
        // viewName is set only by this constructor; toString returns null for pools built any
        // other way.
        this(description.getXslfile(), requester);
        viewName         = description.getViewName();
    }
        
    public TransformationPool(String xsltFile, Class requester) 
        throws IOException, TransformerConfigurationException {
        this.xsltFile    = xsltFile;
        if(isNone()) return;
        this.requester   = requester;
    }
    
    public TransformationPool(InputStream transformationStream)
        throws IOException, TransformerConfigurationException {
        createTranstormation(transformationStream);
    }

    /**
     * True when no stylesheet path was given, such as for an empty xsl_file entry.
     */
    public boolean isNone() {
        return xsltFile==null || "".equals(xsltFile);
    }

    protected void createTranstormation() 
        throws IOException, TransformerConfigurationException {
        ConfigLoader cf = new ConfigLoader();
        // The path is resolved relative to the requesting class, or to this class when there is
        // none.
        Class req = requester == null ? this.getClass() : requester;
        InputStream is = cf.resolveAsStream(req, xsltFile);
        createTranstormation(is);
    }
    
    protected void createTranstormation(InputStream is) 
        throws IOException, TransformerConfigurationException {
        // A null stream leaves transformation null, and transform then returns its input
        // unchanged.
        if(is == null) return;
        int ch = -1;
        StringWriter sw = new StringWriter();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        while((ch=br.read())!=-1) sw.write(ch);
        br.close();
        transformation = sw.toString();

        Transformer tr = createTransformer();
        transformers = new Vector();
        transformers.add(tr);
    }

    protected Transformer createTransformer() 
        throws TransformerConfigurationException {
        TransformerFactory trFac = TransformerFactory.newInstance();
        Source source = 
            new StreamSource(new ByteArrayInputStream(transformation.getBytes()));
        Transformer transformer = trFac.newTransformer(source);
        return transformer;
    }
       
    public String transform(String indata) throws IOException, TransformerException {
        // Only the lazy loading is synchronized, so two first calls cannot both load the
        // stylesheet.
        synchronized(this) {
            if(transformation == null) {
                createTranstormation();
                if(transformation == null) return indata;
            }
        }
        Source inSource = 
            new StreamSource(new StringReader(indata));
        StringWriter out_w = new StringWriter();
        StreamResult outResult = new StreamResult(out_w);
        Transformer transformer = null;
        try {
            // Vector.remove on an empty vector throws ArrayIndexOutOfBoundsException, which
            // signals that no transformer is free.
            transformer = (Transformer)transformers.remove(0);
        }
        catch(ArrayIndexOutOfBoundsException obex) {
            try {
                transformer = createTransformer();
            }
            catch(TransformerConfigurationException trex) {}
        }
        transformer.transform(inSource, outResult);
        // The transformer is returned to the pool only after a successful transform.
        transformers.add(transformer);
        String res = out_w.toString();
        return res;
    }

    @Override
    public String toString() {
        return viewName;
    }

}
