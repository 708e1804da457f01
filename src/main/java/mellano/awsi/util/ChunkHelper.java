package mellano.awsi.util;

import mellano.awsi.common.AWSIProperties;

import java.lang.reflect.Array;
import java.util.HashMap;

import org.apache.axis.utils.ClassUtils;
import org.apache.log4j.Logger;

/**
 * Helper used to convert large responces into smallers chunks.
 * Default model of operation is to get all data-nodes into array
 * then split the latest into sub-arrays of certain length.
 *
 * <p>Default data-helper is used in any case while none
 * specific ones are defined in "mellano.awsi.chunkHelper.${service_full_name}" property.
 * Must have default ctor and must be derived from 'ChunkHelper' class</p>
 */

public class ChunkHelper {

    private static Logger logger = Logger.getLogger(ChunkHelper.class.getName());

    public static final String PROP_CHUNK_HELPER = "mellano.awsi.chunkHelper";

    private static HashMap chunkHelpers = new HashMap();

    protected ChunkHelper() {
    }

    /**
     * Get singleton helper instance for the service
     * @param service Service full class name. Empty string for default helper
     * @return Helper instance
     */
    public static ChunkHelper getInstance(String service)
    {
        synchronized(chunkHelpers){
            ChunkHelper chunkHelper = (ChunkHelper)chunkHelpers.get(service);
            if(chunkHelper==null){
                String s = AWSIProperties.getProperty(PROP_CHUNK_HELPER+'.'+service);
                try{
                    if(s!=null) chunkHelper = (ChunkHelper)ClassUtils.forName(s).newInstance();
                } catch(Exception e){
                    logger.warn("Warning: cannot create ChunkHelper of type " +
                            s + ", using default ChunkHelper", e);
                }
                if(chunkHelper==null){
                    chunkHelper = new ChunkHelper();
                }
                chunkHelpers.put(service, chunkHelper);
            }
            return chunkHelper;
        }
    }

    /**
     * Convert responce into set of chunks
     * @param result Service responce
     * @param chunkSize Max number of data-nodes in the responce chunk.
     * Generally means max length of the propreer responce-array.
     * @return Set of chunks. Each chunks is array of the same type as result
     */
    public Object[] toChunks(Object result, int chunkSize)
    {
        if(result==null || chunkSize<=0) return null;
        Class cls = result.getClass();
        if(!cls.isArray()) return null;
        int sz = Array.getLength(result);
        if(sz<=0) return null;
        // number of chunks = TRUNC(sz/chunkSize) + (sz%chunkSize>0) ? 1 : 0
        int cn = sz/chunkSize;
        if(sz%chunkSize>0) cn++;
        Object[] chunks = new Object[cn];
        int p = 0;
        for(int i=0;i<cn;i++){
            if(p+chunkSize>sz){
                // shorten the chunk
                chunkSize = sz-p;
            }
            Object chunk = Array.newInstance(cls.getComponentType(),chunkSize);
            System.arraycopy(result,p,chunk,0,chunkSize);
            chunks[i] = chunk;
            p+=chunkSize;
        }
        return chunks;
    }

}
