/*
 * Keeps a pool of same-sized CanvasHolder objects: the constructor and allocate add each new
 * holder to both the free list and the full list, acquire hands out the first free holder, recycle
 * paints a returned holder black and puts it back, and release frees every holder and closes the
 * pool. The free list is the lock for all of these.
 */
package unnamed;

import android.content.OperationApplicationException;
import android.graphics.Color;

import com.appsee.AppseeBackgroundUploader;

import java.util.ArrayList;
import java.util.List;

class FrameBuffer
{
    private final List<CanvasHolder> available = new ArrayList<CanvasHolder>();

    private final List<CanvasHolder> all = new ArrayList<CanvasHolder>();

    private boolean closed = false;

    private boolean paused = false;

    private int createdCount = 0; 
    
    
    public FrameBuffer(int noImages, int width, int height)
    {
        for (int n = 0; n < noImages; n++) 
        {
            allocate(width, height);
        }
    }
    
    public void pause()
    {
        paused = true;
    }

    public void release()
    {
        synchronized (available)
        {
            // The created count only differs from the free-list size while holders are still
            // checked out.
            if(createdCount != available.size())
            {
                Log2.logDebug(AppseeBackgroundUploader.g(""), 1);
            }
            
            for (int n = 0; n < all.size(); n++) 
            {
                all.get(n).release();
            }

            available.clear();
            all.clear();

            this.closed = true;
            paused = false;
        }
    }

    public CanvasHolder acquire() throws Exception
    {
        // Paused is checked before closed, so a paused pool returns null instead of throwing.
        if(paused)
        {
            return null;
        }
        
        if(closed) throw new OperationApplicationException(AppseeBackgroundUploader.g(""));        
        synchronized (this.available)
        {
            if (available.isEmpty())
            {
                Log2.logDebug(AppseeBackgroundUploader.g(""), 2);
                return null;
            }

            return available.remove(0);
        }
    }
    
    public void allocate(int width, int height)
    {
        synchronized (this.available)
        {
            
            CanvasHolder holder = new CanvasHolder(width, height);
            available.add(holder);
            all.add(holder);
            createdCount++;
        }
    }

    public void recycle(CanvasHolder imagePointer)
    {
        // After release, a returned holder is dropped rather than re-added to the cleared lists.
        if (imagePointer != null && !closed)
        {
            synchronized (available)
            {
                imagePointer.getCanvas().drawColor(Color.BLACK);
            
                available.add(imagePointer);
            }
        }
    }
}
